/*
 * Dialog for starting and ending a test call through FS_commands. Start shows whether TestCall
 * reported success. Stop calls disconnectTest and reports the call as ended. Closing only disposes
 * the window; ending the call is left to the Stop button.
 */
package sip.dialogs;

import components.BtnMouseAdapter;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.tordelio.esl.client.fs.FS_commands;

import sip.client.GlobalVars;

public class TestCall extends javax.swing.JDialog {

    public TestCall(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(null);
        // Escape is bound on the root pane for any focused child and disposes the dialog, just
        // like Close.
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        getRootPane().getActionMap().put("cancel", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
    }


    private void initComponents() {
        jPanel1 = new javax.swing.JPanel();
        // Until Start or Stop is pressed, the label shows the dialog's title text.
        StateLabel = new javax.swing.JLabel("Тестовый звонок");
        StartBtn = new JButton();
        StopBtn = new JButton();
        CloseBtn = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Тестовый звонок");
        setResizable(false);
        jPanel1.setBackground(GlobalVars.mainColor);

        // Every button gets the same flat look: the theme background painted opaquely, with no
        // border and no default content fill.
        StartBtn.setBackground(GlobalVars.mainColor);
        StartBtn.setText("Начать");
        StartBtn.setBorderPainted(false);
        StartBtn.setContentAreaFilled(false);
        StartBtn.setOpaque(true);
        StartBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                StartBtnActionPerformed(evt);
            }
        });

        StopBtn.setBackground(GlobalVars.mainColor);
        StopBtn.setText("Завершить");
        StopBtn.setBorderPainted(false);
        StopBtn.setContentAreaFilled(false);
        StopBtn.setOpaque(true);
        StopBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                StopBtnActionPerformed(evt);
            }
        });

        CloseBtn.setBackground(GlobalVars.mainColor);
        CloseBtn.setText("Закрыть");
        CloseBtn.setBorderPainted(false);
        CloseBtn.setContentAreaFilled(false);
        CloseBtn.setOpaque(true);
        CloseBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CloseBtnActionPerformed(evt);
            }
        });

        StartBtn.addMouseListener(new BtnMouseAdapter());
        StopBtn.addMouseListener(new BtnMouseAdapter());
        CloseBtn.addMouseListener(new BtnMouseAdapter());

        GroupLayout L = new GroupLayout(jPanel1);
        jPanel1.setLayout(L);
        L.setAutoCreateGaps(true);
        L.setAutoCreateContainerGaps(true);
        // The state label is centred above a single row of the three buttons, each at its
        // preferred size, with automatic gaps.
        L.setHorizontalGroup(L.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(StateLabel)
                .addGroup(L.createSequentialGroup().addComponent(StartBtn).addComponent(StopBtn).addComponent(CloseBtn)));
        L.setVerticalGroup(L.createSequentialGroup().addComponent(StateLabel)
                .addGroup(L.createParallelGroup().addComponent(StartBtn).addComponent(StopBtn).addComponent(CloseBtn)));
        getContentPane().add(jPanel1);
        pack();
    }

    private void StartBtnActionPerformed(ActionEvent evt) {
        // TestCall returns a boolean. True shows the call as in progress, and false shows a call
        // error.
        StateLabel.setText(FS_commands.TestCall() ? "Идет тестовый звонок" : "Ошибка вызова");
    }

    private void StopBtnActionPerformed(ActionEvent evt) {
        // The "ended" text is set unconditionally after disconnectTest, whether or not a test call
        // was active.
        FS_commands.disconnectTest();
        StateLabel.setText("Тестовый звонок завершен");
    }

    private void CloseBtnActionPerformed(ActionEvent evt) {
        dispose();
    }

    // Variables declaration
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel StateLabel;
    private JButton StartBtn;
    private JButton StopBtn;
    private JButton CloseBtn;
    // End of variables declaration
}
