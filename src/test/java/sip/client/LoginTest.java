package sip.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/** Job 1: start, server connection, user list, password, SIP registration, main window. */
class LoginTest {

    @Test
    void wrongAndEmptyPasswordsAreRefusedThenTheRightOneOpensTheMainWindow() throws Exception {
        Program.startServer("201");
        Program.login("101", "");
        Program.answer("Введите пароль", "OK");
        Program.login("101", "4321");
        Program.answer("Неверный пароль", "OK");
        assertNull(GlobalVars.Main);

        Program.login("101", "1234");
        Program.waitFor("main window", () -> GlobalVars.Main != null && GlobalVars.Main.isShowing());
        assertTrue(Program.fs.registered().contains("101"), "registered over SIP");
        assertEquals("Иванов Иван", GlobalVars.MainUser.getName());
        JTabbedPane tabs = GlobalVars.Main.getPane();
        assertEquals("Диспетчерская", tabs.getTitleAt(0));
        assertTrue(GlobalVars.GroupList.contains(new Group("Охрана")), "Cyrillic groups from list_users");
    }
}
