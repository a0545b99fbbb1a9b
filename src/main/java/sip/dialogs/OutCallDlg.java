package sip.dialogs;

import components.BtnMouseAdapter;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import sip.client.GlobalVars;
import sip.client.User;
import sip.ui.mjUA;

/**
 * Окно исходящего вызова (пока идет вызов)
 */
public class OutCallDlg extends javax.swing.JDialog implements sip.client.Header {

    public OutCallDlg(java.awt.Frame parent, boolean modal, User U) {
        super(parent, modal);
        this.U = U;
        initComponents();
        setLocationRelativeTo(parent);
        String cancelName = "cancel";
        InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cancelName);
        ActionMap actionMap = getRootPane().getActionMap();
        actionMap.put(cancelName, new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                HangUpBtnActionPerformed(e);
            }
        });
    }

    public User getUser() {
        return U;
    }

    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        CallLabel = new javax.swing.JLabel("Вызов: " + (U != null ? U.getName() : ""));
        HangUpBtn = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Исходящий вызов");
        setUndecorated(true);
        setResizable(false);
        setAlwaysOnTop(true);

        jPanel1.setBackground(GlobalVars.mainColor);
        jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        CallLabel.setFont(DEF_FAT_FONT2);
        CallLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource(ICON_PATH + "outcoming_call.png"))); // NOI18N

        HangUpBtn.setBackground(GlobalVars.mainColor);
        HangUpBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource(ICON_PATH + "call_off_red.png"))); // NOI18N
        HangUpBtn.setText("Положить трубку");
        HangUpBtn.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        HangUpBtn.setBorderPainted(false);
        HangUpBtn.setContentAreaFilled(false);
        HangUpBtn.setOpaque(true);
        HangUpBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                HangUpBtnActionPerformed(evt);
            }
        });
        HangUpBtn.addMouseListener(new BtnMouseAdapter());

        GroupLayout L = new GroupLayout(jPanel1);
        jPanel1.setLayout(L);
        L.setAutoCreateGaps(true);
        L.setAutoCreateContainerGaps(true);
        L.setHorizontalGroup(L.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(CallLabel).addComponent(HangUpBtn, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE));
        L.setVerticalGroup(L.createSequentialGroup()
                .addComponent(CallLabel).addGap(10).addComponent(HangUpBtn, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE));

        getContentPane().add(jPanel1);
        pack();
    }

    private void HangUpBtnActionPerformed(ActionEvent evt) {
        mjUA.getInstance().bye();
        dispose();
    }

    private final User U;

    // Variables declaration
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel CallLabel;
    private javax.swing.JButton HangUpBtn;
    // End of variables declaration
}
