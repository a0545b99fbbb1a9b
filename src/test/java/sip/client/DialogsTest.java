/*
 * Runs three dialogs after one login as 102 with 201 online, made before all tests. The settings
 * dialog refuses bad values by colouring fields, then saves good ones to a properties file that a
 * fresh Settings object reads back. The loud-ring dialog writes and deletes a per-user entry in
 * the server's database, and the about window shows name and version.
 */
package sip.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sip.ui.Settings;

/** Jobs 12-14 for technician 102: settings dialog, loud ring per user, about window. */
class DialogsTest {

    /**
     * This is the file the settings dialog writes; the test reads it directly to check what was
     * saved.
     */
    static final File FILE = new File(System.getProperty("user.home"), ".mc04-dispatcher.properties");

    @BeforeAll
    static void start() throws Exception {
        Program.startServer("201");
        Program.login("102", "1234");
        Program.waitFor("main window", () -> GlobalVars.Main != null && GlobalVars.Main.isShowing());
    }

    /** Types "field=text" into the dialog's fields and clicks the button. */
    static void fill(JDialog d, String button, String... fields) {
        // Each entry is split at '=': the part before names the field and the part after is the
        // text, so text holding '=' is cut there; e.g. PortField=70000x puts 70000x into
        // PortField.
        Program.onEdt(() -> {
            for (String f : fields) {
                ((JTextField) Ui.field(d, f.split("=")[0])).setText(f.split("=")[1]);
            }
            Program.button(d, button).doClick();
            return null;
        });
    }

    static boolean red(JDialog d, String field) {
        // A field counts as refused when its background differs from the normal colour.
        return !GlobalVars.mainColor.equals(((JTextField) Ui.field(d, field)).getBackground());
    }

    @Test
    void settingsAreCheckedSavedAndReadAtNextStart() throws Exception {
        Program.clickLater(Program.button(GlobalVars.Main, "Настройки"));
        JDialog d = Program.dialog("Настройки");
        // All three values are invalid, and the timeout field is left alone, so it must stay
        // normal.
        fill(d, "Сохранить", "PortField=70000x", "ExpireField=-5", "ProxyField=bad host!");
        assertTrue(red(d, "PortField") && red(d, "ExpireField") && red(d, "ProxyField") && !red(d, "TimeoutField"));
        assertTrue(d.isShowing(), "bad values refused");
        // Files.readString throws if the file does not exist yet, so this line needs a settings
        // file already present.
        assertFalse(Files.readString(FILE.toPath()).contains("70000"));

        Program.onEdt(() -> {
            ((JComboBox) Ui.field(d, "FontBox")).setSelectedItem("Monospaced");
            ((JSpinner) Ui.field(d, "FontSize")).setValue(14);
            ((JCheckBox) Ui.field(d, "CheckUserCB")).setSelected(false);
            ((JCheckBox) Ui.field(d, "AutoAddCB")).setSelected(true);
            return null;
        });
        fill(d, "Сохранить", "PortField=5070", "ExpireField=120", "ProxyField=127.0.0.1");
        assertFalse(d.isShowing());
        assertEquals(14, GlobalVars.font.getSize(), "the program uses the new font");
        // A new Settings loads from the file, so this checks the saved values rather than the
        // running program's.
        Settings next = new Settings(); // as the next start reads the settings file
        next.load();
        assertEquals(5070, next.getProxyPort());
        assertEquals(120, next.getExpire());
        assertEquals("Monospaced", next.getFont().getName());
        assertEquals(14, next.getFont().getSize());
        assertFalse(next.getCheckUser());
        assertTrue(next.getAutoAdd());
    }

    @Test
    void loudRingIsEnabledAndDisabledPerUser() {
        Program.clickLater(Ui.main("AlarmBtn")); // the hidden log button has the same tooltip
        JDialog d = Program.dialog("Громкий бой");
        JLabel state = Ui.field(d, "StateLabel");
        User phone = GlobalVars.spec_getUserByAuthName("201");
        Program.onEdt(() -> {
            ((JComboBox) Ui.field(d, "UserBox")).setSelectedItem(phone.getName());
            ((JSpinner) Ui.field(d, "SlotSpinner")).setValue(3);
            return null;
        });
        // Three groups of digits are refused, and 201's ring stays off.
        fill(d, "Включить", "AddrField=10.0.0");
        assertTrue(red(d, "AddrField"), "bad address refused");
        assertFalse(phone.getRing());
        fill(d, "Включить", "AddrField=10.0.0.5");
        // The stored value is the address followed by a dotted identifier that depends on the
        // slot; compare slot 0 below.
        assertEquals("10.0.0.5 .1.3.6.1.4.1.32109.9999.4.3.7.0", Program.fs.db().get("alarms/201"));
        assertTrue(phone.getRing());
        assertEquals("Громкий бой включен", state.getText());

        // In one event-thread task 201 is disabled, then 202 is enabled on slot 0; the address
        // field still holds the address typed earlier, which 202's entry reuses.
        Program.onEdt(() -> {
            Program.button(d, "Отключить").doClick();
            ((JSpinner) Ui.field(d, "SlotSpinner")).setValue(0);
            ((JComboBox) Ui.field(d, "UserBox")).setSelectedItem(GlobalVars.spec_getUserByAuthName("202").getName());
            Program.button(d, "Включить").doClick();
            return null;
        });
        assertFalse(Program.fs.db().containsKey("alarms/201"));
        assertFalse(phone.getRing());
        assertEquals("10.0.0.5 .1.3.6.1.4.1.32109.1.1.0", Program.fs.db().get("alarms/202"), "slot 0: the block's own bell");
        Ui.press(Program.button(d, "Закрыть"));
    }

    @Test
    void aboutWindowShowsNameAndVersion() {
        Program.clickLater(Program.button(GlobalVars.Main, "О программе"));
        JDialog d = Program.dialog("О программе");
        assertNotNull(Program.find(d, JLabel.class, l -> Header.PROGRAM_NAME.equals(l.getText())));
        assertNotNull(Program.find(d, JLabel.class, l -> ("Версия " + Header.PROGRAM_VERSION).equals(l.getText())));
        // Program.answer clicks the named button in the dialog with that title.
        Program.answer("О программе", "Закрыть");
        assertFalse(d.isShowing());
    }
}
