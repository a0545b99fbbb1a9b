/*
 * Borderless dialog for switching the loud ring on or off for one subscriber. The combo box is
 * filled from GlobalVars.UserList in list order, so a selected index is read straight back as an
 * index into that list. This assumes the list does not change while the dialog is open. Enabling
 * first validates the IP address, then passes the user, address and slot to
 * FS_commands.EnableRing. Disabling calls DisableRing. After either action, the user's ring flag
 * is updated and the state label is redrawn from that flag.
 */
package sip.dialogs;

import components.BtnMouseAdapter;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

import org.tordelio.esl.client.fs.FS_commands;

import sip.client.GlobalVars;
import sip.client.User;

public class LoudRingDialog extends javax.swing.JDialog implements sip.client.Header {

    public LoudRingDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(null);
        String cancelName = "cancel";
        InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cancelName);
        ActionMap actionMap = getRootPane().getActionMap();
        actionMap.put(cancelName, new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
    }

    //Выбранный абонент (или null)
    private User getSelUser() {
        // getSelectedIndex is -1 when the box is empty or nothing is selected; that case yields
        // null.
        int i = UserBox.getSelectedIndex();
        return i < 0 ? null : GlobalVars.UserList.get(i);
    }

    private void showState() {
        User U = getSelUser();
        // A single space rather than empty text keeps the label's height, so the packed layout
        // does not collapse when no user is selected.
        StateLabel.setText(U == null ? " " : (U.getRing() ? "Громкий бой включен" : "Громкий бой выключен"));
    }


    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        TitleLabel = new JLabel("Громкий бой");
        UserBox = new javax.swing.JComboBox<>();
        AddrField = new javax.swing.JTextField(15);
        // Slot spinner starts at 0 and accepts whole numbers from 0 to 99.
        SlotSpinner = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(0, 0, 99, 1));
        StateLabel = new JLabel(" ");
        JLabel jLabel1 = new JLabel("Абонент:");
        JLabel jLabel2 = new JLabel("Адрес:");
        JLabel jLabel3 = new JLabel("Слот:");
        OnBtn = new JButton();
        OffBtn = new JButton();
        CloseBtn = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Громкий бой");
        setUndecorated(true);
        setResizable(false);

        jPanel1.setBackground(GlobalVars.mainColor);
        jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        TitleLabel.setFont(DEF_FAT_FONT2);
        TitleLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        UserBox.setBackground(GlobalVars.mainColor);
        AddrField.setBackground(GlobalVars.mainColor);
        AddrField.setToolTipText("IP-адрес блока громкого боя");
        // Items are added in UserList order, which is the mapping getSelUser depends on. Adding
        // the first item auto-selects it.
        for (User U : GlobalVars.UserList) {
            UserBox.addItem(U.getName());
        }
        // The listener is registered only after filling the box, so the auto-selection above fires
        // no event. That is why showState is called explicitly on the next step.
        UserBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                UserBoxActionPerformed(evt);
            }
        });
        showState();

        OnBtn.setBackground(GlobalVars.mainColor);
        OnBtn.setText("Включить");
        OnBtn.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        OnBtn.setBorderPainted(false);
        OnBtn.setContentAreaFilled(false);
        OnBtn.setOpaque(true);
        OnBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                OnBtnActionPerformed(evt);
            }
        });

        OffBtn.setBackground(GlobalVars.mainColor);
        OffBtn.setText("Отключить");
        OffBtn.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        OffBtn.setBorderPainted(false);
        OffBtn.setContentAreaFilled(false);
        OffBtn.setOpaque(true);
        OffBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                OffBtnActionPerformed(evt);
            }
        });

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

        OnBtn.addMouseListener(new BtnMouseAdapter());
        OffBtn.addMouseListener(new BtnMouseAdapter());
        CloseBtn.addMouseListener(new BtnMouseAdapter());

        GroupLayout L = new GroupLayout(jPanel1);
        jPanel1.setLayout(L);
        L.setAutoCreateGaps(true);
        L.setAutoCreateContainerGaps(true);
        // Horizontally, the title, the label/field grid, the state label and the button row are
        // centred. Labels are right-aligned in one column, and fields sit in the next. UserBox
        // prefers 200 pixels and may grow, while the spinner is fixed at 60 and each button at 95.
        L.setHorizontalGroup(L.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(TitleLabel)
                .addGroup(L.createSequentialGroup()
                        .addGroup(L.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(jLabel1).addComponent(jLabel2).addComponent(jLabel3))
                        .addGroup(L.createParallelGroup()
                                .addComponent(UserBox, 0, 200, Short.MAX_VALUE).addComponent(AddrField)
                                .addComponent(SlotSpinner, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)))
                .addComponent(StateLabel)
                .addGroup(L.createSequentialGroup()
                        .addComponent(OnBtn, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                        .addComponent(OffBtn, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                        .addComponent(CloseBtn, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)));
        // Each label/field row is baseline-aligned. Fields keep their preferred height, and the
        // buttons are fixed at 32 pixels high.
        L.setVerticalGroup(L.createSequentialGroup()
                .addComponent(TitleLabel)
                .addGroup(L.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel1)
                        .addComponent(UserBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGroup(L.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel2)
                        .addComponent(AddrField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGroup(L.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel3)
                        .addComponent(SlotSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addComponent(StateLabel)
                .addGroup(L.createParallelGroup()
                        .addComponent(OnBtn, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                        .addComponent(OffBtn, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                        .addComponent(CloseBtn, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)));

        getContentPane().add(jPanel1);
        pack();
    }

    private void UserBoxActionPerformed(ActionEvent evt) {
        showState();
    }

    private void CloseBtnActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void OnBtnActionPerformed(ActionEvent evt) {
        User U = getSelUser();
        String addr = AddrField.getText().trim();
        // ErrorValidation runs before the user check, so the address field's error marking is
        // updated even when no user is selected.
        boolean valid = GlobalVars.validate(addr, IP_PATTERN);
        GlobalVars.ErrorValidation(AddrField, valid);
        // The command is sent only if there is a selected user and the address matches IP_PATTERN.
        // Otherwise nothing else changes.
        if (U != null && valid) {
            // The spinner's model holds Integer values, so the cast matches the model's type.
            FS_commands.EnableRing(U, addr, (Integer) SlotSpinner.getValue());
            // The ring flag is set locally right after the command is issued, and the state label
            // reflects this flag.
            U.setRing(true);
            showState();
        }
    }

    private void OffBtnActionPerformed(ActionEvent evt) {
        User U = getSelUser();
        if (U != null) {
            // Disabling needs only a selected user; the address and slot fields are ignored.
            FS_commands.DisableRing(U);
            U.setRing(false);
            showState();
        }
    }

    // Variables declaration
    private javax.swing.JPanel jPanel1;
    private JLabel TitleLabel;
    private javax.swing.JComboBox<String> UserBox;
    private javax.swing.JTextField AddrField;
    private javax.swing.JSpinner SlotSpinner;
    private JLabel StateLabel;
    private JButton OnBtn;
    private JButton OffBtn;
    private JButton CloseBtn;
    // End of variables declaration
}
