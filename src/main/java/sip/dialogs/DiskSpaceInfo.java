/*
 * Dialog that shows the free and total space of the recordings location. The figures are read
 * once, during construction, and are not refreshed while the dialog stays open. The Escape key and
 * the Close button both dispose it.
 */
package sip.dialogs;

import components.BtnMouseAdapter;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import sip.client.GlobalVars;
import sip.client.Header;

public class DiskSpaceInfo extends javax.swing.JDialog {

    public DiskSpaceInfo(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(null);
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape work no matter which child has focus.
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        getRootPane().getActionMap().put("cancel", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
    }

    private void initComponents() {
        //Папка записей или ближайшая существующая родительская
        File f = new File(Header.RECORD_PATH).getAbsoluteFile();
        // Making the path absolute first lets getParentFile climb past the relative start. Walking
        // up to an existing ancestor matters because File reports 0 space for a path that does not
        // exist. If nothing exists, the loop stops at the root.
        while (f.getParentFile() != null && !f.exists()) {
            f = f.getParentFile();
        }
        // Byte counts are divided by 2^30. For example, 53687091200 usable bytes gives 50.0, shown
        // with one decimal.
        double gb = 1024.0 * 1024 * 1024;
        jPanel1 = new javax.swing.JPanel();
        InfoLabel = new javax.swing.JLabel(String.format("<html>Место для записей (%s):<br>свободно %.1f ГБ из %.1f ГБ</html>",
                f.getPath(), f.getUsableSpace() / gb, f.getTotalSpace() / gb));
        CloseBtn = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Дисковое пространство");
        setResizable(false);
        jPanel1.setBackground(GlobalVars.mainColor);
        InfoLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource(Header.BIG_ICON_PATH + "disk.png"))); // NOI18N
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
        CloseBtn.addMouseListener(new BtnMouseAdapter());

        GroupLayout L = new GroupLayout(jPanel1);
        jPanel1.setLayout(L);
        L.setAutoCreateGaps(true);
        L.setAutoCreateContainerGaps(true);
        // Label and button are stacked and centred horizontally, with automatic gaps around and
        // between them.
        L.setHorizontalGroup(L.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(InfoLabel).addComponent(CloseBtn));
        L.setVerticalGroup(L.createSequentialGroup().addComponent(InfoLabel).addComponent(CloseBtn));
        getContentPane().add(jPanel1);
        pack();
    }

    private void CloseBtnActionPerformed(ActionEvent evt) {
        dispose();
    }

    // Variables declaration
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel InfoLabel;
    private javax.swing.JButton CloseBtn;
    // End of variables declaration
}
