/*
 * Shows one conference member as a tile with a microphone icon, the member's name and a call-time
 * line, and keeps that member's call state: member id, UUID, and the connected, rejected and
 * selected flags. setConnected records the first connect time and starts a one-second timer that
 * redraws the elapsed time and the name colour. setRejected(true) stops the timer and shows a red
 * rejection text. Clicking the tile toggles selection and reports it to the main window when one
 * exists. destroy removes the user from the conference only once.
 */
package components;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.Timer;

import sip.client.Conference;
import sip.client.GlobalVars;
import sip.client.Header;
import sip.client.User;

/**
 * Панель участника конференции: имя, состояние вызова, время разговора, микрофон
 */
public class ChatPanel extends javax.swing.JPanel implements Header {

    private static final ImageIcon MIC_ON_IMG = new ImageIcon(ChatPanel.class.getResource(BIG_ICON_PATH + "mic_on_32.png"));
    private static final ImageIcon MIC_OFF_IMG = new ImageIcon(ChatPanel.class.getResource(BIG_ICON_PATH + "mic_off_32.png"));
    private static final Color TALK_COLOR = new Color(0, 128, 0);

    private final User user;
    private final Conference conf;
    private final Timer timer; // Таймер времени разговора
    /**
     * Stays -1 until setMemberID is called.
     */
    private int memberID = -1;
    private boolean connected = false;
    private boolean rejected = false;
    private boolean selected = false;
    private boolean destroyed = false;
    private String uuid = "";
    /**
     * Set only on the change from not connected to connected, so repeated setConnected calls keep
     * counting from the first start.
     */
    private long connectTime;

    public ChatPanel(User U, Conference C) {
        user = U;
        conf = C;
        initComponents();
        NameLabel.setText(U.getName());
        timer = new Timer(1000, new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                refresh();
            }
        });
        setMic();
    }

    /**
     * Перевод миллисекунд в строку "HH:mm:ss"
     */
    public static String MilliSecondsToString(long ms) {
        // Partial seconds are truncated and hours do not wrap: 3725999 ms gives 3725 s and
        // "01:02:05", and 90000000 ms gives "25:00:00".
        long s = ms / 1000;
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private void refresh() {
        // The time is updated only while connected and not rejected, so a rejected panel keeps its
        // rejection text.
        if (connected && !rejected) {
            TimeLabel.setText(MilliSecondsToString(System.currentTimeMillis() - connectTime));
        }
        // A TALKING user's name turns green; a null foreground makes the label fall back to its
        // inherited colour.
        NameLabel.setForeground(user.getStatus() == TALKING ? TALK_COLOR : null);
    }

    public User getUser() {
        return user;
    }

    public int getMemberID() {
        return memberID;
    }

    public void setMemberID(int id) {
        memberID = id;
    }

    public boolean getConnected() {
        return connected;
    }

    public void setConnected() {
        if (!connected) {
            connected = true;
            connectTime = System.currentTimeMillis();
        }
        // Clearing the rejected flag also clears the red time colour before the timer starts.
        setRejected(false);
        timer.start();
        refresh();
    }

    public boolean getRejected() {
        return rejected;
    }

    /**
     * Вызов не удался (повторный вызов снимает отметку)
     */
    public void rejected() {
        setRejected(!rejected);
    }

    public void setRejected(boolean r) {
        rejected = r;
        TimeLabel.setForeground(r ? Color.RED : null);
        // Rejection also clears the connected flag, so the next setConnected takes a fresh connect
        // time and the call time starts again from zero.
        if (r) {
            connected = false;
            timer.stop();
            TimeLabel.setText("Вызов отклонен");
            NameLabel.setForeground(null);
        } else if (!connected) {
            TimeLabel.setText("");
        }
    }

    public void setMic() {
        MicLabel.setIcon(user.getMic() == MIC_ON ? MIC_ON_IMG : MIC_OFF_IMG);
    }

    public void setTimeText(String text) {
        TimeLabel.setText(text);
    }

    public String getUUID() {
        return uuid;
    }

    public void setUUID(String id) {
        uuid = id;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean sel) {
        selected = sel;
        // Only the border colour shows selection; the 2-pixel width matches the unselected border,
        // so the layout does not shift.
        setBorder(BorderFactory.createLineBorder(sel ? GlobalVars.selectColor : GlobalVars.mainColor, 2));
    }

    /**
     * Убрать панель из конференции
     */
    public void destroy() {
        // The timer is stopped on every call, but the destroyed flag lets conf.deleteUser run only
        // once.
        timer.stop();
        if (!destroyed) {
            destroyed = true;
            conf.deleteUser(user);
        }
    }

    /**
     * The panel's own flag is toggled first and then decides whether the main window selects or
     * unselects the user; without a main window only the border changes.
     */
    private void formMouseClicked(java.awt.event.MouseEvent evt) {
        setSelected(!selected);
        if (GlobalVars.Main != null) {
            if (selected) {
                GlobalVars.Main.selectUser(user);
            } else {
                GlobalVars.Main.unselect(user);
            }
        }
    }

    private void initComponents() {

        MicLabel = new javax.swing.JLabel();
        NameLabel = new javax.swing.JLabel();
        TimeLabel = new javax.swing.JLabel();

        setBackground(GlobalVars.mainColor);
        setBorder(javax.swing.BorderFactory.createLineBorder(GlobalVars.mainColor, 2));
        // Height is capped at 54 pixels, while the width may grow freely.
        setMaximumSize(new java.awt.Dimension(32767, 54));
        setPreferredSize(new java.awt.Dimension(200, 54));
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                formMouseClicked(evt);
            }
        });

        MicLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);

        NameLabel.setFont(DEF_FAT_FONT2);

        TimeLabel.setFont(DEF_FONT);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(MicLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(NameLabel, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(TimeLabel, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
            .addComponent(MicLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addGroup(layout.createSequentialGroup()
                .addComponent(NameLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(TimeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 16, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
    }

    private javax.swing.JLabel MicLabel;
    private javax.swing.JLabel NameLabel;
    private javax.swing.JLabel TimeLabel;
}
