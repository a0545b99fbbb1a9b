package sip.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import components.RecordPanel;
import components.Translite;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Recordings searched in MariaDB database "dispatcher" (127.0.0.1:3306, user 101/1234, see .ci/run),
 * their info, download over SFTP and playback in the dispatcher room.
 */
class RecordingsTest {

    static final String PATH = "/var/lib/tordelio/recordings/0_junit.wav";
    static final String GUARDS = Translite.trans("Вызов_Охрана", false);
    /**
     * Seconds, fixed once for the class so rows, search ranges and expectations share one time
     * base.
     */
    static final long NOW = System.currentTimeMillis() / 1000;

    static Connection db() throws Exception {
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1/dispatcher?useSSL=false", "101", "1234");
    }

    static String sqlTime(long sec) { // the database keeps Header.SQL_TZ times
        // Formatting in `Header.SQL_TZ` keeps stored times independent of the test machine's zone;
        // `local` formats for the date fields instead.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone(Header.SQL_TZ));
        return f.format(new Date(sec * 1000));
    }

    static void cdr(Connection c, String conf, int rec, long start, long len, String xml) throws Exception {
        // `has_record` is set apart from the XML, so a row's recording flag and its CDR content
        // are independent inputs.
        c.createStatement().executeUpdate("INSERT INTO cdr (conference, has_record, starttime, endtime, xml) VALUES ('" + conf
                + "', " + rec + ", '" + sqlTime(start) + "', '" + sqlTime(start + len) + "', '" + xml + "')");
    }

    @BeforeAll
    static void rows() throws Exception {
        // Deleting first means the rows inserted next are the only tagged rows during the test.
        clean();
        try (Connection c = db()) {
            long t = NOW - 3600;
            // An hour ago, room 0, recorded, 4 s long: 101 and 201 for the whole time, 201 listed
            // again from 2 s. This is the record played below, so its 4 s bound the slider.
            cdr(c, "0", 1, t, 4, RecordTest.cdr(t, t + 4, PATH, "101", 0, 4, "201", 0, 4, "201", 2, 4));
            // Room 0 without a recording, 40 minutes ago, with 201 only.
            cdr(c, "0", 0, NOW - 2400, 60, RecordTest.cdr(NOW - 2400, NOW - 2340, null, "201", 0, 60));
            // Recorded conference under the `GUARDS` name, 30 minutes ago, with 201 and 202.
            cdr(c, GUARDS, 1, NOW - 1800, 60, RecordTest.cdr(NOW - 1800, NOW - 1740, "/x/g.wav", "201", 0, 60, "202", 0, 60));
            // Three days old: outside every search here, which starts 3700 s back.
            cdr(c, "0", 1, NOW - 3 * 86400, 60, RecordTest.cdr(NOW - 3 * 86400, NOW - 3 * 86400 + 60, "/x/o.wav", "201", 0, 60));
            // One-to-one recording from 201 to 202, ten minutes ago, 30 s long.
            c.createStatement().executeUpdate("INSERT INTO recordings (filename, starttime, endtime, caller, callee) VALUES "
                    + "('junit_201_202.wav', '" + sqlTime(NOW - 600) + "', '" + sqlTime(NOW - 570) + "', '201', '202')");
        }
    }

    @AfterAll
    static void clean() throws Exception {
        try (Connection c = db()) {
            // Matches only the hostname tag that `RecordTest.cdr` writes, and only filenames
            // starting with junit, so other rows stay.
            c.createStatement().executeUpdate("DELETE FROM cdr WHERE xml LIKE '%<hostname>junit</hostname>%'");
            c.createStatement().executeUpdate("DELETE FROM recordings WHERE filename LIKE 'junit%'");
        }
    }

    static String local(long sec) {
        // JVM default zone, the form typed into the start and end date fields.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(sec * 1000));
    }

    /** Fills the filters as the user does, applies them and returns the titles found. */
    static List<String> search(String from, String conf, int has, String users, boolean direct) {
        return Program.onEdt(() -> {
            ((JTextField) Ui.main("StartTimePicker")).setText(from);
            ((JTextField) Ui.main("EndTimePicker")).setText(local(NOW + 60));
            ((JTextField) Ui.main("ConfField")).setText(conf);
            ((JComboBox) Ui.main("HasRecord")).setSelectedIndex(has);
            ((JTextField) Ui.main("UsersField")).setText(users);
            ((JCheckBox) Ui.main("PrivateCB")).setSelected(direct);
            // The list is read in the same Swing task right after the click, so the titles are
            // those of this search.
            Program.button(GlobalVars.Main, "Применить фильтры").doClick();
            List<String> l = new ArrayList<>();
            JList list = Ui.main("RecList");
            for (int i = 0; i < list.getModel().getSize(); i++) {
                // Each list element is a `RecordPanel` wrapping the found `Record`.
                l.add(((RecordPanel) list.getModel().getElementAt(i)).getRec().getTitle());
            }
            return l;
        });
    }

    /** Clicks a button drawn in the found record's row of the list (later: it may open a modal dialog). */
    static void click(int row, Function<RecordPanel, JButton> button) {
        JList list = Ui.main("RecList");
        RecordPanel rp = (RecordPanel) list.getModel().getElementAt(row);
        // Buttons in a cell have no size until the row has been painted, so their bounds are
        // unusable before this.
        Program.waitFor("record row drawn", () -> button.apply(rp).getWidth() > 0);
        Rectangle b = button.apply(rp).getBounds();
        // The button's bounds are relative to its panel; shifting by the cell's origin gives list
        // coordinates for the mouse event.
        b.translate(list.getCellBounds(row, row).x, list.getCellBounds(row, row).y);
        // `invokeLater` keeps a modal dialog opened by the click from blocking the test thread.
        SwingUtilities.invokeLater(() -> Ui.mouse(list, b, 1, 0));
    }

    static int slider() {
        return ((JSlider) Ui.main("sliderTime")).getValue();
    }

    /** Drags the slider to the second, as the user does: press, move, release. */
    static void seek(int sec) {
        JSlider s = Ui.main("sliderTime");
        Program.onEdt(() -> {
            // Press, `setValue`, release mirrors a drag, so the panel can pause on press and seek
            // on release, as the seek checks below expect.
            s.dispatchEvent(new MouseEvent(s, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1, false));
            s.setValue(sec);
            s.dispatchEvent(new MouseEvent(s, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 1, 1, 1, false));
            return null;
        });
    }

    @Test
    void searchInfoDownloadAndPlayback() throws Exception {
        Program.start("201");
        Ui.press(Program.button(GlobalVars.Main, "Поиск Звукозаписей"));
        assertFalse(Program.button(GlobalVars.Main, "Редактирование списка абонентов").isVisible(), "dispatcher: no settings");
        String hour = local(NOW - 3700);
        List<String> all = List.of("Диспетчерская", "Диспетчерская", "Вызов_Охрана", "201 -> 202");
        // Starting 3700 s back: two room 0 rows, the `GUARDS` row, then the one-to-one recording;
        // the three-day-old row is left out.
        assertEquals(all, search(hour, "", 2, "", true), "all in the time range, one-to-one ones last");
        JTextField from = Ui.main("StartTimePicker");
        // Month 13 does not parse: the list keeps the previous result and the field is marked.
        assertEquals(all, search("2024-13-01 00:00:00", "", 2, "", true), "bad date: no search");
        assertNotEquals(GlobalVars.mainColor, from.getBackground(), "bad date marked");
        // Room name, recorded only, user 201: the unrecorded room row drops out, leaving the one
        // from an hour ago.
        assertEquals(List.of("Диспетчерская"), search(hour, "Диспетчерская", 1, "201", false), "room, with record, user");
        // Both 201 and 202 must be present, which holds only for the `GUARDS` row and the
        // one-to-one recording.
        assertEquals(List.of("Вызов_Охрана", "201 -> 202"), search(hour, "", 2, "201, 202", true), "both users");
        // The `GUARDS` row is recorded, so asking for unrecorded rows finds nothing.
        assertEquals(List.of(), search(hour, "Охрана", 0, "", false), "without record");
        // Leaves the single recorded room row at index 0 for every click below.
        search(hour, "Диспетчерская", 1, "", false);

        // info
        click(0, RecordPanel::getInfo);
        JOptionPane info = Program.find(Program.dialog("Информация о записи"), JOptionPane.class, o -> true);
        // Duration 00:04 and the members, 201 once despite his two entries; the message is shown
        // on failure.
        assertTrue(info.getMessage().toString().contains("Длительность: 00:04<br>Участники: 101<br>&nbsp;&nbsp;201"),
                info.getMessage().toString());
        Program.answer("Информация о записи", "OK");

        // download over SFTP from the server's recordings folder
        Path root = Ui.field(Program.fs, "root");
        Files.writeString(root.resolve(PATH.substring(1)), "RIFF junit");
        File dir = Files.createTempDirectory("dl").toFile();
        click(0, RecordPanel::getDL);
        Ui.choose(dir);
        Program.waitFor("download", () -> Ui.popup("Запись сохранена"));
        // The file is saved in the chosen folder under the last part of `PATH`.
        assertEquals("RIFF junit", Files.readString(new File(dir, "0_junit.wav").toPath()));

        // play to me in the dispatcher room
        Ui.press(Ui.main("EnterConf"));
        Program.waitFor("in the room", () -> GlobalVars.getConfByConnectedUser(GlobalVars.MainUser) == Header.DEF_CONF);
        // Playing to me names my member ID in the play command, so it is read after joining.
        int id = Header.DEF_CONF.getChatPanelByUser(GlobalVars.MainUser).getMemberID();
        AbstractButton play = Ui.main("PlayBtn");
        click(0, RecordPanel::getPlay);
        // The slider moves in seconds; 1 shows the first second has passed.
        Program.waitFor("playing", () -> play.isEnabled() && play.isSelected() && slider() == 1);
        assertTrue(Ui.got("api conference 0 play " + PATH + " " + id));
        assertTrue(((JLabel) Ui.main("RecName")).getText().startsWith("Диспетчерская_"));
        assertEquals("00:00:01", ((JLabel) Ui.main("labelTimeCounter")).getText());
        // One second into the record, 101 and 201 are present.
        assertEquals("<html>Участники: 101, 201</html>", ((JLabel) Ui.main("UserLabel")).getText());

        Ui.press(play); // pause
        assertTrue(Ui.got("api conference 0 pause_play " + id));
        // 1200 ms is more than one slider step, so an unchanged value shows the pause holds.
        Program.sleep(1200);
        assertEquals(1, slider(), "paused");
        Ui.press(play); // resume
        // Pause and resume send the same `pause_play` command; two occurrences mean both went out.
        assertEquals(2, Collections.frequency(Program.fs.received, "api conference 0 pause_play " + id));
        Program.waitFor("going on", () -> slider() == 2);
        Ui.press(Ui.main("StopBtn"));
        assertTrue(Ui.got("api conference 0 stop all " + id));
        // Stop puts the slider back to 0 and releases the play toggle.
        assertEquals(0, slider());
        assertFalse(play.isSelected());

        // play to all (no member named), seek near the end with the slider, go on: the panel stops at the record's end
        List<String> received = Program.fs.received;
        click(0, RecordPanel::getPlayAll);
        // Play to all sends the path with no member ID after it.
        Program.waitFor("playing to all", () -> received.contains("api conference 0 play " + PATH) && play.isSelected());
        seek(3);
        // The seek goes out in milliseconds, 3 s becoming 3000, after a pause sent when the drag
        // began.
        assertTrue(received.contains("api conference 0 pause_play") && received.contains("api conference 0 file_seek 3000"),
                "paused while seeking, then seek for all");
        assertEquals("00:00:03", ((JLabel) Ui.main("labelTimeCounter")).getText());
        Ui.press(play);
        // With 1 s left of the 4 s record, resuming runs to its end, where the panel clears the
        // toggle, the slider and `isPlaying`.
        Program.waitFor("end of the record", () -> !play.isSelected() && slider() == 0 && !GlobalVars.Main.isPlaying);

        // a new search while a record plays leaves no record attached: seek, resume, stop and play still work
        click(0, RecordPanel::getPlayAll);
        Program.waitFor("playing again", () -> play.isSelected() && slider() == 1);
        // The search replaces the list while the record plays; the controls below must still act
        // on the panel.
        search(hour, "Диспетчерская", 1, "", false);
        seek(2);
        Ui.press(play);
        Ui.press(Ui.main("StopBtn"));
        assertFalse(play.isSelected());
        assertEquals(0, slider());
        Ui.press(play); // nothing attached to play: nothing happens
    }
}
