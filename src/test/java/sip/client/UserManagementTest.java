/*
 * Logs in as technician 102 against a server started with 201, then drives the user list dialog
 * through one long scenario: field checks, a create that fails while the SSH known_hosts file is
 * missing, create, rename, export to a file, delete, and two imports. Each step checks three
 * places: the user's XML file in the server's directory, the commands the server received, and
 * what the program reads back into GlobalVars and the contact tree. The steps share dlg and the
 * server's files, so their order matters: the export feeds both imports, and the delete before
 * them means 204 returns only through import.
 */
package sip.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import sip.xml.UserXMLHandler;

/** User management dialog (technician 102): create, save, delete, export and import, validation. */
class UserManagementTest {

    /**
     * Set once by the test; every helper below reads it and needs it open.
     */
    JDialog dlg;

    /**
     * Sets all five inputs in one Swing-thread task; type is an index into TypeField, and index 1
     * comes back below as a dispatcher.
     */
    void fill(String name, String login, String pass, String groups, int type) {
        Program.onEdt(() -> {
            ((JTextField) Ui.field(dlg, "NameField")).setText(name);
            ((JTextField) Ui.field(dlg, "LoginField")).setText(login);
            ((JTextField) Ui.field(dlg, "PassField")).setText(pass);
            ((JTextPane) Ui.field(dlg, "Groups")).setText(groups);
            ((JComboBox) Ui.field(dlg, "TypeField")).setSelectedIndex(type);
            return null;
        });
    }

    boolean red(String field) {
        // A field counts as flagged when its background is not GlobalVars.mainColor, the colour
        // the accepted fields keep in the checks.
        return !GlobalVars.mainColor.equals(((JTextField) Ui.field(dlg, field)).getBackground());
    }

    /** Clicks later (it may open a modal message), picks the file if asked, answers the message or lets it pass. */
    void click(String button, File file, String answer) {
        Program.clickLater(Program.button(dlg, button));
        if (file != null) {
            Ui.choose(file);
        }
        if (answer != null) {
            Program.answer(answer, "OK");
        }
        // The click's work is queued on the Swing thread, so waiting for an empty task there lets
        // it finish before the caller checks results.
        Program.onEdt(() -> null);
    }

    /** Presses the mouse on the user's row in the dialog's tree, as the user selects it. */
    void select(String login) {
        Program.onEdt(() -> {
            JTree tree = Ui.field(dlg, "UserTree");
            // One press with no modifiers, so it replaces any earlier selection and fills the form
            // with that user.
            Ui.mouse(tree, tree.getPathBounds(Ui.row(tree, login)), 1, 0);
            return null;
        });
    }

    static boolean inMainTree(String login, String name) {
        // Both login and name must match, so after the rename the old name no longer counts.
        for (Enumeration e = GlobalVars.Main.getTreeRoot().depthFirstEnumeration(); e.hasMoreElements(); ) {
            Object o = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
            if (o instanceof User && ((User) o).getAuth_Name().equals(login) && ((User) o).getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    @Timeout(60) // a click that never returns holds the Swing thread and with it every wait
    void createSaveExportDeleteImport() throws Exception {
        Program.startServer("201");
        Program.login("102", "1234");
        Program.waitFor("main window", () -> GlobalVars.Main != null && GlobalVars.Main.isShowing());
        // The server keeps user files under its root field; 204.xml is the file that create writes
        // and delete removes.
        Path dir = Ui.<Path>field(Program.fs, "root").resolve("etc/tordelio/directory/default"), file = dir.resolve("204.xml");
        Program.clickLater(Program.button(GlobalVars.Main, "Редактирование списка абонентов"));
        dlg = Program.dialog("Редактирование списка абонентов");

        fill("", "bad login", "", "", 0);
        click("Создать", null, null);
        assertTrue(red("NameField") && red("PassField") && red("LoginField"), "empty name and password, bad login");
        fill("Новиков Олег", "201", "5678", "Охрана; Цех 1", 1);
        click("Создать", null, null);
        assertTrue(red("LoginField") && !red("NameField") && !red("PassField"), "taken login");
        // received.contains needs the whole command, unlike Ui.got, which matches parts.
        assertFalse(Program.fs.received.contains("api reloadxml"), "nothing uploaded");

        // The file's text is kept so it can be written back and the next create can succeed.
        Path known = Path.of(System.getProperty("user.home"), ".ssh", "known_hosts");
        String key = Files.readString(known);
        Files.delete(known);
        fill("Новиков Олег", "204", "5678", "Охрана; Цех 1", 1);
        click("Создать", null, "Ошибка сети");
        assertFalse(Files.exists(file), "the server's SFTP key is not known: nothing uploaded");
        Files.writeString(known, key);
        // Same inputs as the failed try; the dialog still holds them.
        click("Создать", null, "Абонент создан!");
        assertTrue(Files.readString(file).contains("Новиков Олег"), "the user file is on the server");
        assertTrue(Program.fs.received.contains("api reloadxml"));
        User U = GlobalVars.spec_getUserByAuthName("204");
        // The groups typed as "Охрана; Цех 1" come back as "Охрана;Цех 1;": the space after the
        // separator is dropped and a trailing ; is added.
        assertEquals("Новиков Олег|5678|true|Охрана;Цех 1;", String.join("|", U.getName(), U.getPass(), "" + U.isDispatcher(),
                U.getGroupLine()), "read back from the server: list_users, user_data");
        Program.waitFor("in the contact tree", () -> inMainTree("204", "Новиков Олег"));

        select("204");
        assertEquals("Новиков Олег", ((JTextField) Ui.field(dlg, "NameField")).getText());
        Program.onEdt(() -> { ((JTextField) Ui.field(dlg, "NameField")).setText("Новиков Олег Ив."); return null; });
        click("Сохранить", null, "Абонент сохранен!");
        assertEquals("Новиков Олег Ив.", GlobalVars.spec_getUserByAuthName("204").getName());

        File mcd = new File(Files.createTempDirectory("export").toFile(), "users.mcd");
        click("Сохранить копию БД", mcd, "БД успешно сохранена");
        UserXMLHandler.UserSpec spec = null;
        for (UserXMLHandler.UserSpec s : new UserXMLHandler(mcd.getPath()).getList()) {
            // Keeps the last entry with login 204; if there is none, spec stays null and the next
            // check throws.
            spec = s.getLogin().equals("204") ? s : spec;
        }
        assertEquals("Новиков Олег Ив.|5678|Охрана;Цех 1;|dispatcher|recordings|default", String.join("|", spec.getName(),
                spec.getPass(), spec.getGroups(), spec.getType(), spec.getAllows(), spec.getContext()), "export read back");
        // Seven entries, matching the seven files left in the directory after the final import.
        assertEquals(7, new UserXMLHandler(mcd.getPath()).getList().size());

        select("204");
        click("Удалить", null, "Абонент удален!");
        assertFalse(Files.exists(file));
        assertEquals(null, GlobalVars.spec_getUserByAuthName("204"));
        Program.waitFor("gone from the tree", () -> !inMainTree("204", "Новиков Олег Ив."));

        File blocked = new File("203.xml"); // a folder where the import writes 203's file: his entry fails
        blocked.mkdir();
        click("Импорт", mcd, "Ошибка при выгрузке БД!");
        blocked.delete();
        assertTrue(Files.exists(dir.resolve("203.xml")) && Files.exists(file), "203 is kept, the others are written");
        // With the blocking folder gone, the same file imports without error.
        click("Импорт", mcd, "БД успешно выгружена");
        assertTrue(Files.readString(file).contains("Новиков Олег Ив."));
        assertEquals(7, dir.toFile().list().length);
        assertEquals("Новиков Олег Ив.", GlobalVars.spec_getUserByAuthName("204").getName());
    }
}
