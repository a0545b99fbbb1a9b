package sip.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;
import org.tordelio.esl.client.fs.FS_commands;

import sip.ui.mjUA;

/** Start, server connection, user list, password, SIP registration, main window. */
class LoginTest {

    @Test
    void wrongAndEmptyPasswordsAndARefusedRegistrationKeepTheLoginThenTheRightOneOpensTheMainWindow() throws Exception {
        Program.startServer("201");
        Program.login("101", "");
        Program.answer("Введите пароль", "OK");
        Program.login("101", "4321");
        Program.answer("Неверный пароль", "OK");

        // the server's password changed after the program read the user list: SIP registration is refused
        Path file = ((Path) Ui.field(Program.fs, "dir")).resolve("101.xml");
        String xml = Files.readString(file, StandardCharsets.UTF_8);
        // Only the password value changes; the saved `xml` text is kept to restore the file later.
        Files.writeString(file, xml.replace("value=\"1234\"", "value=\"9999\""), StandardCharsets.UTF_8);
        // Makes the server read the edited directory, so registration sees the new password.
        FS_commands.reload();
        Program.login("101", "1234");
        Program.answer("Программа не может зарегистрироваться на сервере", "OK");
        // The form counts as back once it is enabled again and its title is the plain program
        // name.
        Program.waitFor("login form back", () -> GlobalVars.Login.isEnabled() && GlobalVars.Login.getTitle().equals(Header.PROGRAM_NAME));
        assertNull(GlobalVars.Main);
        assertTrue(mjUA.sip_provider.getSocket().isClosed(), "the refused registration's SIP port is released");

        // Writing the saved text back restores password 1234 on the server for the next login.
        Files.writeString(file, xml, StandardCharsets.UTF_8);
        FS_commands.reload();
        Program.login("101", "1234");
        Program.waitFor("main window", () -> GlobalVars.Main != null && GlobalVars.Main.isShowing());
        assertTrue(Program.fs.registered().contains("101"), "registered over SIP");
        assertEquals("Иванов Иван", GlobalVars.MainUser.getName());
        JTabbedPane tabs = GlobalVars.Main.getPane();
        assertEquals("Диспетчерская", tabs.getTitleAt(0));
        assertTrue(GlobalVars.GroupList.contains(new Group("Охрана")), "Cyrillic groups from list_users");
    }
}
