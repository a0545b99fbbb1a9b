/*
 * Drives the main window's conference tabs through their right-click menu and the test server
 * Program.fs, and checks after each step both the server's member lists and the program's own
 * state. The steps run in order on shared state: enter the default room, call the online users in,
 * leave, hang everyone up, then make a second conference from two selected contacts, rename its
 * tab in place and close it. Server replies arrive on other threads, so results are polled with
 * waitFor, and Swing state is read through onEdt.
 */
package sip.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sip.client.Program.fs;
import static sip.client.Program.onEdt;
import static sip.client.Program.waitFor;
import static sip.client.Ui.got;
import static sip.client.Ui.in;
import static sip.client.Ui.tabMenu;

import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** The conference tab menu (enter, leave, call all, hang up all), rename a tab by double-click, close a tab. */
class TabMenuTest {

    /**
     * The room that exists before any conference is made; the checks below read its server members
     * under id "0".
     */
    static final Conference ROOM = Header.DEF_CONF;

    @Test
    void tabMenuRenameAndClose() throws Exception {
        Program.start("201", "202");
        tabMenu(ROOM, "Подключиться к конференции");
        waitFor("I entered the room", () -> in(ROOM, "101"));

        tabMenu(ROOM, "Вызвать всех");
        waitFor("the online users called in", () -> in(ROOM, "201", "202"));
        // Ui.got scans every command the server received, so no "user/203," anywhere means 203,
        // who was not started, was never dialled.
        assertFalse(got("user/203,"), "offline users are not called");

        tabMenu(ROOM, "Покинуть конференцию"); // shown instead of "enter" while I am in
        // Both sides must agree: the server no longer lists 101 and the room no longer holds
        // GlobalVars.MainUser.
        waitFor("I left", () -> !fs.members("0").contains("101") && !ROOM.contains(GlobalVars.MainUser));
        assertEquals(List.of("201", "202"), fs.members("0"));

        tabMenu(ROOM, "Отключить всех");
        waitFor("everyone hung up", () -> fs.members("0").isEmpty() && ROOM.getCount() == 0);
        assertTrue(got("api conference 0 kick non_moderator"));
        // Tab 0 is the room, so the conference made below takes tab 1.
        assertEquals(1, (int) onEdt(() -> GlobalVars.Main.getPane().getTabCount()), "the room tab stays");

        Ui.select("201", "202");
        Ui.click("Новая конференция");
        Conference c = GlobalVars.getConfByName("Конференция 1");
        // The conference's server id is the user name of its SIP id; fs.members and the kick
        // command use it.
        String id = c.getId().getUserName();
        waitFor("a conference", () -> fs.members(id).size() == 2);
        JTabbedPane tabs = GlobalVars.Main.getPane();
        onEdt(() -> {
            // A double-click on tab 1 puts a text field in its header, which the cast on the next
            // line relies on.
            Ui.mouse(tabs, tabs.getBoundsAt(1), 2, 0);
            JTextField editor = (JTextField) tabs.getTabComponentAt(1);
            editor.setText("Склад");
            // An Enter key press sent to that field commits the new title.
            editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            return null;
        });
        assertEquals("Склад", onEdt(() -> tabs.getTitleAt(1)));
        assertEquals("Склад", c.getName());
        // After the rename, a server event for 201 must still reach this conference and must not
        // open another tab.
        fs.command("talk 201"); // server events still find the renamed conference
        waitFor("201 talking", () -> GlobalVars.getUserByAuthName("201").getStatus() == Header.TALKING);
        assertEquals(2, (int) onEdt(tabs::getTabCount), "no second tab for the renamed conference");

        onEdt(() -> {
            Program.button(tabs.getTabComponentAt(1), "Закрыть вкладку").doClick();
            return null;
        });
        assertEquals(1, (int) onEdt(tabs::getTabCount));
        assertFalse(GlobalVars.ConfList.contains(c));
        // Closing the tab also kicks the members on the server, as the next check shows.
        waitFor("its members hung up", () -> fs.members(id).isEmpty());
        assertTrue(got("api conference " + id + " kick non_moderator"));
    }
}
