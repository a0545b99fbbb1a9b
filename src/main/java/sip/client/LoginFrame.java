/*
 * Drives login. main loads settings, shows this frame, opens the server settings dialog when they
 * are incomplete, and calls connect. connect creates an ESL client when none is connected and
 * starts its heartbeat, then loads users into the combo box and enables the form; on failure it
 * leaves the form disabled with a status message. The login action checks the typed password
 * against the selected user and stores that user in GlobalVars. It then either opens MainFrame at
 * once for a desk phone or starts SIP registration. loadConfs fills GlobalVars.ConfList, with the
 * default conference first.
 */
package sip.client;

import components.BtnMouseAdapter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.tordelio.esl.client.fs.FSClient;
import org.tordelio.esl.client.fs.FS_commands;

import sip.dialogs.ProxySettingsDlg;
import sip.ui.Settings;
import sip.ui.mjUA;

/**
 * Окно входа в программу
 */
public class LoginFrame extends JFrame implements Header {

    public LoginFrame() {
        initComponents();
        setLocationRelativeTo(null);
        // Escape anywhere in the window exits the program, just like the exit button and the close
        // box.
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "exit");
        getRootPane().getActionMap().put("exit", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        });
    }

    /**
     * Соединение с сервером и загрузка списка абонентов
     */
    public void connect() {
        // A live client is reused, so a repeat call only reloads the user list; a missing or
        // dropped client is replaced by a new one built from the current settings.
        if (GlobalVars.client == null || !GlobalVars.client.isConnected()) {
            GlobalVars.client = new FSClient(Settings.getInstance().getProxy(), 8021, Settings.getInstance().getEslPassword(), 2);
            try {
                // An interrupt while connecting is ignored; success is judged only by isConnected
                // afterwards.
                GlobalVars.client.do_connect();
            } catch (InterruptedException e) {
            }
            if (!GlobalVars.client.isConnected()) {
                block(false);
                StatusLabel.setText(CONNECTION_FAIL_MSG);
                return;
            }
            // The heartbeat starts only for a newly connected client.
            GlobalVars.client.startHeartBeatThread();
        }
        // Users are loaded from the server before setModel copies GlobalVars.UserList into the
        // box, so this order matters.
        FS_commands.loadUsers();
        setModel();
        StatusLabel.setText(" ");
        block(true);
    }

    // Доступность формы входа
    public void block(boolean enable) {
        // Blocking also switches the title to the ENTER text; the settings and exit buttons stay
        // usable, so a wrong server can still be corrected.
        UserBox.setEnabled(enable);
        PassField.setEnabled(enable);
        LoginBtn.setEnabled(enable);
        setTitle(enable ? PROGRAM_NAME : ENTER);
    }

    // Конференции сервера при входе: диспетчерская первой вкладкой, затем идущие конференции
    public void loadConfs() {
        // The default conference is added at index 0 only once, and its id is created first so
        // getConfByName can match it by id. After conference_list runs, every conference in the
        // list, the default one included, is loaded and marked ready.
        if (!GlobalVars.ConfList.contains(DEF_CONF)) {
            DEF_CONF.createID();
            GlobalVars.ConfList.add(0, DEF_CONF);
        }
        FS_commands.conference_list();
        for (Conference C : GlobalVars.ConfList) {
            FS_commands.loadConference(C);
            C.setReady(true);
        }
    }

    public void ClearPass() {
        PassField.setText("");
    }

    public void setModel() {
        // The box gets a sorted copy, so the shared UserList keeps its own order; names are
        // compared ignoring case.
        ArrayList<User> list = new ArrayList<>(GlobalVars.UserList);
        list.sort(new Comparator<User>() {
            public int compare(User A, User B) {
                return A.getName().compareToIgnoreCase(B.getName());
            }
        });
        UserBox.setModel(new DefaultComboBoxModel<>(list.toArray()));
    }

    public void setFocusInWindow() {
        PassField.requestFocusInWindow();
    }

    private void LoginBtnActionPerformed(ActionEvent evt) {
        // An empty selection or an empty password only shows a warning; a wrong password also
        // clears the field.
        User U = (User) UserBox.getSelectedItem();
        String pass = new String(PassField.getPassword());
        if (U == null || pass.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Введите пароль.", "Ошибка", JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (!pass.equals(U.getPass())) {
            ClearPass();
            JOptionPane.showMessageDialog(this, "Неверный пароль.", "Ошибка", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // MainUser is stored before either branch, so later code such as getGateway with
        // auto-proxy can use the user's domain; blocking the form stops a second login attempt.
        GlobalVars.setMainUser(U);
        block(false);
        if (Settings.getInstance().getUsePhone()) { // настольный телефон: без регистрации программы
            setVisible(false);
            GlobalVars.MainUser.setStatus(ONLINE);
            GlobalVars.Main = new MainFrame();
            GlobalVars.Main.setVisible(true);
        } else {
            // With the softphone, the frame stays visible but disabled while registration runs.
            setEnabled(false);
            mjUA.getInstance().init(); // окно программы откроется после регистрации
        }
    }

    private void SettingsBtnActionPerformed(ActionEvent evt) {
        // The dialog is modal, so connect runs only after it closes and then reconnects or reloads
        // users with the new settings.
        ProxySettingsDlg dlg = new ProxySettingsDlg(this, true);
        dlg.setVisible(true);
        connect();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        TitleLabel = new javax.swing.JLabel();
        UserLabel = new javax.swing.JLabel();
        UserBox = new javax.swing.JComboBox();
        PassLabel = new javax.swing.JLabel();
        PassField = new javax.swing.JPasswordField();
        LoginBtn = new javax.swing.JButton();
        SettingsBtn = new javax.swing.JButton();
        ExitBtn = new javax.swing.JButton();
        StatusLabel = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle(PROGRAM_NAME);
        setResizable(false);
        getContentPane().setBackground(GlobalVars.mainColor);

        TitleLabel.setFont(DEF_FAT_FONT2);
        TitleLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        TitleLabel.setText(PROGRAM_NAME + " ver." + PROGRAM_VERSION);

        UserLabel.setText("Абонент:");
        UserBox.setBackground(GlobalVars.mainColor);
        // Items show the name followed by the login in parentheses; values that are not User keep
        // the default text.
        UserBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof User) {
                    setText(((User) value).getName() + " (" + ((User) value).getAuth_Name() + ")");
                }
                return this;
            }
        });

        PassLabel.setText("Пароль:");
        // Enter in the password field triggers the same login action as the button.
        PassField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                LoginBtnActionPerformed(evt);
            }
        });

        LoginBtn.setBackground(GlobalVars.mainColor);
        LoginBtn.setText("Войти");
        LoginBtn.setBorderPainted(false);
        LoginBtn.setContentAreaFilled(false);
        LoginBtn.setOpaque(true);
        LoginBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                LoginBtnActionPerformed(evt);
            }
        });

        SettingsBtn.setBackground(GlobalVars.mainColor);
        SettingsBtn.setText("Настройки");
        SettingsBtn.setBorderPainted(false);
        SettingsBtn.setContentAreaFilled(false);
        SettingsBtn.setOpaque(true);
        SettingsBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SettingsBtnActionPerformed(evt);
            }
        });

        ExitBtn.setBackground(GlobalVars.mainColor);
        ExitBtn.setText("Выход");
        ExitBtn.setBorderPainted(false);
        ExitBtn.setContentAreaFilled(false);
        ExitBtn.setOpaque(true);
        ExitBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                System.exit(0);
            }
        });

        LoginBtn.addMouseListener(new BtnMouseAdapter());
        SettingsBtn.addMouseListener(new BtnMouseAdapter());
        ExitBtn.addMouseListener(new BtnMouseAdapter());

        // The status label starts as a single space so it keeps its height in the layout before
        // any error text appears.
        StatusLabel.setForeground(java.awt.Color.red);
        StatusLabel.setText(" ");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Buttons are fixed at 110 pixels wide, with a stretching gap after the login button that
        // pushes the other two to the right edge; the user box prefers 260 pixels and can grow.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(TitleLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(UserLabel)
                            .addComponent(PassLabel))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(UserBox, 0, 260, Short.MAX_VALUE)
                            .addComponent(PassField)))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(LoginBtn, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(SettingsBtn, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(ExitBtn, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(StatusLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(TitleLabel)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(UserLabel)
                    .addComponent(UserBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(PassLabel)
                    .addComponent(PassField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(LoginBtn, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(SettingsBtn, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(ExitBtn, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(StatusLabel)
                .addContainerGap())
        );

        // pack gives the non-resizable frame its preferred size, which the constructor needs
        // before centering it with setLocationRelativeTo.
        pack();
    }

    public static void main(String args[]) {
        // Settings load first so the font and the server address are known before any window
        // exists; the rest runs on the Swing event thread.
        Settings.getInstance().load();
        GlobalVars.font = Settings.getInstance().getFont();
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                GlobalVars.Login = new LoginFrame();
                GlobalVars.Login.setVisible(true);
                // The settings dialog is modal, so connect waits until a server has been entered.
                if (!Settings.getInstance().existsAndComplete()) { // сначала указать сервер
                    new ProxySettingsDlg(GlobalVars.Login, true).setVisible(true);
                }
                GlobalVars.Login.connect();
            }
        });
    }

    private javax.swing.JButton ExitBtn;
    private javax.swing.JButton LoginBtn;
    private javax.swing.JPasswordField PassField;
    private javax.swing.JLabel PassLabel;
    private javax.swing.JButton SettingsBtn;
    private javax.swing.JLabel StatusLabel;
    private javax.swing.JLabel TitleLabel;
    private javax.swing.JComboBox UserBox;
    private javax.swing.JLabel UserLabel;
}
