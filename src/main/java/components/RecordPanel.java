/*
 * Shows one call record as a fixed-size Swing card: the constructor fills the title, start time
 * with duration, and member labels from the Record and styles four icon buttons. The buttons get
 * no listeners here; the owner fetches them through the getters, tests a click point against their
 * bounds and calls the matching click method. Both play actions look up the conference the main
 * user is connected to and pass the record path to FS_commands.play. Download passes the path to
 * SFTPHandler.DOWNLOAD, and info shows the HTML from toString().
 */
package components;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.tordelio.esl.client.fs.FS_commands;

import sip.client.Conference;
import sip.client.GlobalVars;
import sip.client.Header;
import sip.client.Record;
import sip.client.User;

/**
 * Панель найденной записи (рисуется в списке, кнопки нажимаются по координатам)
 */
public class RecordPanel extends javax.swing.JPanel implements Header {

    private final Record rec;
    /**
     * Member names are joined once with a comma and a space; the label shows this string as is,
     * and toString() turns each separator into an indented HTML line break.
     */
    private final String members;

    /**
     * initComponents must run before any setText call, because it creates the labels and buttons,
     * which are null until then. Play, play-all and download are disabled when the record has no
     * file, while info stays enabled.
     */
    public RecordPanel(Record r) {
        rec = r;
        members = String.join(", ", r.getMemberList());
        initComponents();
        TitleLabel.setText(r.getNameForLabel());
        TimeLabel.setText(format(r.getStartTime()) + " (" + r.getDurationString() + ")");
        MembersLabel.setText("Участники: " + members);
        PlayBtn.setEnabled(r.has_record());
        PlayAllBtn.setEnabled(r.has_record());
        DLBtn.setEnabled(r.has_record());
    }

    /**
     * A fresh SimpleDateFormat is made on each call because that class is not thread-safe; the
     * output is year-month-day, then 24-hour time to the second, in the default time zone.
     */
    private static String format(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    public Record getRec() {
        return rec;
    }

    public JButton getPlay() {
        return PlayBtn;
    }

    public JButton getPlayAll() {
        return PlayAllBtn;
    }

    public JButton getInfo() {
        return InfoBtn;
    }

    public JButton getDL() {
        return DLBtn;
    }

    /**
     * Воспроизвести в конференции, где я нахожусь: только мне (U) или всем (null)
     */
    private void play(User U) {
        // getConfByConnectedUser returns the first conference whose chat panel for the main user
        // is connected; when there is none, nothing is played and an alert is shown instead.
        Conference C = GlobalVars.getConfByConnectedUser(GlobalVars.MainUser);
        if (C != null) {
            FS_commands.play(C, rec.getRecordPath(), U);
        } else {
            GlobalVars.Main.showMsg("Вы не находитесь в конференции", GlobalVars.Main.ALERT_ICON);
        }
    }

    public void clickPlay() {
        play(GlobalVars.MainUser);
    }

    /**
     * Differs from clickPlay only by passing null instead of the main user.
     */
    public void clickPlayAll() {
        play(null);
    }

    public void clickInfo() {
        JOptionPane.showMessageDialog(GlobalVars.Main, toString(), "Информация о записи", JOptionPane.INFORMATION_MESSAGE);
    }

    public void clickDL() {
        // Only folders can be chosen and the all-files filter is switched off; the downloaded file
        // keeps its server name inside the chosen folder.
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogTitle(ChooserTitle);
        chooser.setAcceptAllFileFilterUsed(false);
        // Cancel does nothing. On approval the transfer runs inside this call, so the result
        // message appears only after the SFTP session finishes or fails.
        if (chooser.showSaveDialog(GlobalVars.Main) == JFileChooser.APPROVE_OPTION) {
            if (SFTPHandler.DOWNLOAD(rec.getRecordPath(), chooser.getSelectedFile())) {
                GlobalVars.Main.showMsg("Запись сохранена", GlobalVars.Main.OK_ICON);
            } else {
                GlobalVars.Main.showMsg(RESULT_NETWORK_FAILURE, GlobalVars.Main.ALERT_ICON);
            }
        }
    }

    @Override
    public String toString() {
        // Example: members "A, B" come out as A, then a new line indented by two non-breaking
        // spaces holding B, under the members heading.
        return "<html><b>" + rec.getTitle() + "</b><br>Начало: " + format(rec.getStartTime())
                + "<br>Окончание: " + format(rec.getEndTime()) + "<br>Длительность: " + rec.getDurationString()
                + "<br>Участники: " + members.replace(", ", "<br>&nbsp;&nbsp;") + "</html>";
    }

    private void initButton(JButton btn, String icon) {
        btn.setBackground(GlobalVars.mainColor);
        btn.setIcon(new javax.swing.ImageIcon(getClass().getResource(icon)));
        btn.setBorderPainted(false);
        btn.setContentAreaFilled(false);
        btn.setFocusable(false);
        btn.setOpaque(true);
    }

    private void initComponents() {

        TitleLabel = new javax.swing.JLabel();
        TimeLabel = new javax.swing.JLabel();
        MembersLabel = new javax.swing.JLabel();
        PlayBtn = new javax.swing.JButton();
        PlayAllBtn = new javax.swing.JButton();
        InfoBtn = new javax.swing.JButton();
        DLBtn = new javax.swing.JButton();

        // Preferred size is 280 by 92. The vertical layout needs 4 + 3 × 16 + 4 + 26 = 82 pixels,
        // plus the 2-pixel line border at top and bottom, 86 in all, so 6 pixels stay free.
        setBackground(GlobalVars.mainColor);
        setBorder(javax.swing.BorderFactory.createLineBorder(GlobalVars.mainColor, 2));
        setPreferredSize(new java.awt.Dimension(280, 92));

        TitleLabel.setFont(DEF_BOLD_FONT);
        TimeLabel.setFont(DEF_FONT);
        MembersLabel.setFont(DEF_FONT);

        initButton(PlayBtn, ICON_PATH + "recording/1399477764_playback_play.png");
        initButton(PlayAllBtn, ICON_PATH + "conference_call.png");
        initButton(InfoBtn, ICON_PATH + "eye.png");
        initButton(DLBtn, BIG_ICON_PATH + "disk.png");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Labels stretch across the width between the container gaps; the buttons form one row, 30
        // pixels wide each, with related gaps between them.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(TitleLabel, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(TimeLabel, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(MembersLabel, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(PlayBtn, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(PlayAllBtn, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(InfoBtn, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(DLBtn, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addComponent(TitleLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 16, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(TimeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 16, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(MembersLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 16, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(4, 4, 4)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(PlayBtn, javax.swing.GroupLayout.PREFERRED_SIZE, 26, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(PlayAllBtn, javax.swing.GroupLayout.PREFERRED_SIZE, 26, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(InfoBtn, javax.swing.GroupLayout.PREFERRED_SIZE, 26, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(DLBtn, javax.swing.GroupLayout.PREFERRED_SIZE, 26, javax.swing.GroupLayout.PREFERRED_SIZE)))
        );
    }

    private javax.swing.JLabel TitleLabel;
    private javax.swing.JLabel TimeLabel;
    private javax.swing.JLabel MembersLabel;
    private javax.swing.JButton PlayBtn;
    private javax.swing.JButton PlayAllBtn;
    private javax.swing.JButton InfoBtn;
    private javax.swing.JButton DLBtn;
}
