/*
 * Shows an always-on-top window for an incoming call, with the caller's name and Answer and Reject
 * buttons. run is meant to execute on a separate thread and starts a looping ring sound. shutdown
 * stops the ring, removes the window from the global popup list and disposes it on the event
 * thread. Both buttons end in shutdown. Answer also opens the call panel for the user, but only
 * when the user agent reports that the call was answered and a main window exists.
 */
package components;

import javax.swing.SwingUtilities;

import sip.audio.PlayAudio;
import sip.client.GlobalVars;
import sip.client.Header;
import sip.client.User;
import sip.ui.Settings;
import sip.ui.mjUA;

/**
 * Окно входящего вызова: звонок, кнопки "Ответить" и "Отклонить"
 */
public class InCallWindow extends javax.swing.JWindow implements Runnable {

    private User user;
    private PlayAudio ring; // Звук вызова
    /**
     * Set by shutdown, so a run that starts after closing does not begin ringing.
     */
    private boolean closed = false;

    public InCallWindow(String name, User U) {
        initComponents();
        setName(name);
        setUser(U);
        setAlwaysOnTop(true);
        // Passing null centres the window on the screen; this comes after initComponents has
        // packed the window, so its real size is used.
        setLocationRelativeTo(null);
    }

    public void setUser(User U) {
        user = U;
        NameLabel.setText(U.getName());
    }

    /**
     * run and shutdown are synchronized on this window, so the ring is either created before
     * shutdown and then stopped by it, or never created.
     */
    @Override
    public synchronized void run() {
        if (!closed) {
            // The sound loops until stopThread is called and plays on the sound device chosen in
            // the settings.
            ring = new PlayAudio(getClass().getResource(Header.SOUND_PATH + "ring.wav"), Settings.getInstance().getSoundMixer(), true);
            ring.start();
        }
    }

    /**
     * Остановить звонок и закрыть окно
     */
    public synchronized void shutdown() {
        closed = true;
        // ring is still null if run never executed or executed after closing.
        if (ring != null) {
            ring.stopThread();
        }
        GlobalVars.PopupList.remove(this);
        // Hiding and disposing are handed to the event dispatch thread because shutdown can run on
        // the ringing or another non-UI thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setVisible(false);
                dispose();
            }
        });
    }

    private void AnswerBtnActionPerformed(java.awt.event.ActionEvent evt) {
        // answerCall always runs first; the call panel opens only if it returns true and a main
        // window exists, and otherwise the window simply closes.
        if (mjUA.getInstance().answerCall() && GlobalVars.Main != null) {
            GlobalVars.Main.ShowCallPanel(true);
            GlobalVars.Main.startCallPanel(user);
        }
        shutdown();
    }

    private void RejectBtnActionPerformed(java.awt.event.ActionEvent evt) {
        // The window closes after rejectCall whatever that call does.
        mjUA.getInstance().rejectCall();
        shutdown();
    }

    private void initComponents() {

        Panel = new javax.swing.JPanel();
        TitleLabel = new javax.swing.JLabel();
        NameLabel = new javax.swing.JLabel();
        AnswerBtn = new javax.swing.JButton();
        RejectBtn = new javax.swing.JButton();

        Panel.setBackground(GlobalVars.mainColor);
        Panel.setBorder(javax.swing.BorderFactory.createLineBorder(GlobalVars.selectColor, 2));

        TitleLabel.setFont(GlobalVars.DEF_BOLD_FONT);
        TitleLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/media/incoming_call.png"))); // NOI18N
        TitleLabel.setText("Входящий вызов");

        NameLabel.setFont(GlobalVars.DEF_FAT_FONT2);
        NameLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);

        AnswerBtn.setBackground(GlobalVars.mainColor);
        AnswerBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/media/call.png"))); // NOI18N
        AnswerBtn.setText("Ответить");
        AnswerBtn.setBorderPainted(false);
        AnswerBtn.setContentAreaFilled(false);
        AnswerBtn.setFocusable(false);
        AnswerBtn.setOpaque(true);
        AnswerBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AnswerBtnActionPerformed(evt);
            }
        });
        // The hover highlight shows because each button is opaque while content-area filling is
        // off, so the background colour it sets is what gets painted.
        AnswerBtn.addMouseListener(new BtnMouseAdapter());

        RejectBtn.setBackground(GlobalVars.mainColor);
        RejectBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/media/call_off_red.png"))); // NOI18N
        RejectBtn.setText("Отклонить");
        RejectBtn.setBorderPainted(false);
        RejectBtn.setContentAreaFilled(false);
        RejectBtn.setFocusable(false);
        RejectBtn.setOpaque(true);
        RejectBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                RejectBtnActionPerformed(evt);
            }
        });
        RejectBtn.addMouseListener(new BtnMouseAdapter());

        javax.swing.GroupLayout PanelLayout = new javax.swing.GroupLayout(Panel);
        Panel.setLayout(PanelLayout);
        // Answer and Reject share one row and grow equally from 125 pixels each.
        PanelLayout.setHorizontalGroup(
            PanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(PanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(PanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(TitleLabel)
                    .addComponent(NameLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
                    .addGroup(PanelLayout.createSequentialGroup()
                        .addComponent(AnswerBtn, javax.swing.GroupLayout.DEFAULT_SIZE, 125, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(RejectBtn, javax.swing.GroupLayout.DEFAULT_SIZE, 125, Short.MAX_VALUE)))
                .addContainerGap())
        );
        PanelLayout.setVerticalGroup(
            PanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(PanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(TitleLabel)
                .addGap(12, 12, 12)
                .addComponent(NameLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(12, 12, 12)
                .addGroup(PanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(AnswerBtn, javax.swing.GroupLayout.PREFERRED_SIZE, 32, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(RejectBtn, javax.swing.GroupLayout.PREFERRED_SIZE, 32, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        getContentPane().add(Panel, java.awt.BorderLayout.CENTER);
        pack();
    }

    private javax.swing.JPanel Panel;
    private javax.swing.JLabel TitleLabel;
    private javax.swing.JLabel NameLabel;
    private javax.swing.JButton AnswerBtn;
    private javax.swing.JButton RejectBtn;
}
