/*
 * Borderless "About" dialog that shows the program name, version, company and URL taken from the
 * Header constants. Because it has no title bar, Escape and the Close button are the only ways the
 * code offers to dismiss it. Both dispose the window.
 */
package sip.dialogs;

import components.BtnMouseAdapter;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

import sip.client.GlobalVars;

/**
 * Implementing Header lets constants such as PROGRAM_NAME, ICON_PATH and DEF_FAT_FONT be used
 * without qualification.
 */
public class FAbout extends javax.swing.JDialog implements sip.client.Header {

    public FAbout(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(null);
        String cancelName = "cancel";
        // Escape is bound on the root pane for the whole focused hierarchy, so it closes the
        // dialog wherever focus sits.
        InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cancelName);
        ActionMap actionMap = getRootPane().getActionMap();
        actionMap.put(cancelName, new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
    }

    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        NameLabel = new JLabel(PROGRAM_NAME);
        VersionLabel = new JLabel("Версия " + PROGRAM_VERSION);
        CompanyLabel = new JLabel(COMPANY_NAME);
        UrlLabel = new JLabel(URL_ADDR);
        CloseBtn = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("О программе");
        // With no window decorations, the black line border on the panel is what marks the
        // dialog's edge.
        setUndecorated(true);
        setResizable(false);

        jPanel1.setBackground(GlobalVars.mainColor);
        jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        NameLabel.setFont(DEF_FAT_FONT);
        NameLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource(ICON_PATH + "icon3.png"))); // NOI18N

        CloseBtn.setBackground(GlobalVars.mainColor);
        CloseBtn.setText("Закрыть");
        CloseBtn.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        CloseBtn.setBorderPainted(false);
        CloseBtn.setContentAreaFilled(false);
        CloseBtn.setOpaque(true);
        CloseBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CloseBtnActionPerformed(evt);
            }
        });
        CloseBtn.addMouseListener(new BtnMouseAdapter());

        GroupLayout L = new GroupLayout(jPanel1);
        jPanel1.setLayout(L);
        L.setAutoCreateGaps(true);
        L.setAutoCreateContainerGaps(true);
        // Fixed 20-pixel gaps on both sides widen the column beyond the automatic container gaps.
        // The button is held at exactly 95 pixels wide, while the labels take their preferred
        // widths, all centred.
        L.setHorizontalGroup(L.createSequentialGroup().addGap(20)
                .addGroup(L.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(NameLabel).addComponent(VersionLabel).addComponent(CompanyLabel)
                        .addComponent(UrlLabel).addComponent(CloseBtn, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE))
                .addGap(20));
        // Extra 10-pixel gaps separate the name from the version and the URL from the button. The
        // button is fixed at 32 pixels high.
        L.setVerticalGroup(L.createSequentialGroup()
                .addComponent(NameLabel).addGap(10).addComponent(VersionLabel).addComponent(CompanyLabel)
                .addComponent(UrlLabel).addGap(10).addComponent(CloseBtn, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE));

        getContentPane().add(jPanel1);
        pack();
    }

    private void CloseBtnActionPerformed(ActionEvent evt) {
        dispose();
    }

    // Variables declaration
    private javax.swing.JPanel jPanel1;
    private JLabel NameLabel;
    private JLabel VersionLabel;
    private JLabel CompanyLabel;
    private JLabel UrlLabel;
    private javax.swing.JButton CloseBtn;
    // End of variables declaration
}
