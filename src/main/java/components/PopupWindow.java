/*
 * Shows a small always-on-top message window in the bottom-right corner of the usable screen area.
 * run is meant for a separate thread: it shows the window, waits SHOW_TIME and then hides it. The
 * shows counter lets a visible window be shown again, and only the run that made the latest show
 * hides it.
 */
package components;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import sip.client.GlobalVars;

/**
 * Всплывающее сообщение в правом нижнем углу экрана
 */
public class PopupWindow extends javax.swing.JWindow implements Runnable {

    static final int SHOW_TIME = 3000; // Время показа, мс
    /**
     * Incremented by every run; after sleeping, a run hides the window only if the counter still
     * holds its own number.
     */
    private final AtomicInteger shows = new AtomicInteger(); // Счетчик показов

    public PopupWindow(String name) {
        this(0, name);
    }

    public PopupWindow(int id, String name) {
        initComponents();
        setName(name);
        setAlwaysOnTop(true);
        start(id);
    }

    public void setMsg(String msg, ImageIcon icon) {
        MsgLabel.setText(msg);
        MsgLabel.setIcon(icon);
    }

    /**
     * Расположение над предыдущими выплывашками по номеру id
     */
    public void start(int id) {
        Rectangle r = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        // Windows stack upward by id, with 10 pixels of margin below each. If the packed height is
        // 70, id 2 puts the top edge (70 + 10) × 3 = 240 pixels above the bottom of the usable
        // area.
        setLocation(r.x + r.width - getWidth() - 10, r.y + r.height - (getHeight() + 10) * (id + 1));
    }

    @Override
    public void run() {
        int n = shows.incrementAndGet();
        // Visibility changes go through the event dispatch thread because run executes off it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setVisible(true);
                toFront();
            }
        });
        try {
            // An interrupt cuts the wait short, and the hide check follows at once.
            Thread.sleep(SHOW_TIME);
        } catch (InterruptedException e) {
        }
        // Прячем, если за это время не было нового показа
        if (n == shows.get()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setVisible(false);
                }
            });
        }
    }

    private void initComponents() {

        Panel = new javax.swing.JPanel();
        MsgLabel = new javax.swing.JLabel();

        Panel.setBackground(GlobalVars.mainColor);
        Panel.setBorder(javax.swing.BorderFactory.createLineBorder(GlobalVars.selectColor, 2));

        MsgLabel.setFont(GlobalVars.DEF_BOLD_FONT);
        MsgLabel.setIconTextGap(10);

        javax.swing.GroupLayout PanelLayout = new javax.swing.GroupLayout(Panel);
        Panel.setLayout(PanelLayout);
        PanelLayout.setHorizontalGroup(
            PanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(PanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(MsgLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
                .addContainerGap())
        );
        PanelLayout.setVerticalGroup(
            PanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(MsgLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
        );

        getContentPane().add(Panel, java.awt.BorderLayout.CENTER);
        pack();
    }

    private javax.swing.JPanel Panel;
    private javax.swing.JLabel MsgLabel;
}
