/*
 * Calls users into the dispatcher room while one of them is busy in another conference, and checks
 * the three answers to the busy question. Cancel calls no one, calling only the free ones skips
 * the busy user, and transfer moves it out of its conference. Originate commands are counted
 * before and after to see how many calls went out.
 */
package sip.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sip.client.Program.fs;
import static sip.client.Program.waitFor;
import static sip.client.Ui.click;
import static sip.client.Ui.got;
import static sip.client.Ui.in;
import static sip.client.Ui.originates;
import static sip.client.Ui.select;

import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/** Call selected users or groups into the dispatcher room; busy users asked about (makeConf's answers). */
class DispatcherRoomTest {

    static final Conference ROOM = Header.DEF_CONF;

    @Test
    void buttonAndDoubleClickCallIntoTheRoomAndBusyUsersAreAskedAbout() throws Exception {
        Program.start("201", "202", "203", "102", "103");
        select("202", "203");
        click("Новая конференция");
        Conference c1 = GlobalVars.getConfByName("Конференция 1");
        // The conference's SIP user name serves as its name on the server.
        String id1 = c1.getId().getUserName();
        waitFor("202 busy in " + id1, () -> in(c1, "202"));

        // 202 is busy: 0 transfer, 1 call only the free, 2 cancel
        select("201", "202");
        int calls = originates();
        // Clicked later because the busy question is modal and would block an event-thread task.
        Program.clickLater(Program.button(GlobalVars.Main, "Вызов в диспетчерскую"));
        Program.answer("Абоненты заняты", "Отмена");
        // A cancel leaves nothing to wait for, so a pause gives any stray call time to appear
        // before the count is compared.
        Program.sleep(700);
        assertEquals(calls, originates(), "cancel calls no one");
        assertTrue(!ROOM.contains(GlobalVars.getUserByAuthName("201")) && fs.members(id1).contains("202"));

        Program.clickLater(Program.button(GlobalVars.Main, "Вызов в диспетчерскую"));
        Program.answer("Абоненты заняты", "Только свободных");
        waitFor("201 called into the room", () -> in(ROOM, "201"));
        assertTrue(got("bgapi originate", "]user/201,", "loopback/201/alarm 0 XML conference"));
        assertEquals(calls + 1, originates(), "only the free one called");
        assertTrue(fs.members(id1).contains("202"), "busy one left where it is");

        Program.clickLater(Program.button(GlobalVars.Main, "Вызов в диспетчерскую"));
        Program.answer("Абоненты заняты", "Перевести");
        waitFor("202 transferred", () -> in(ROOM, "202") && !c1.contains(GlobalVars.getUserByAuthName("202")));
        // The busy member is moved by a transfer to conference 0 on the server, not by a new call.
        assertTrue(got("api conference " + id1 + " transfer 0 "));
        assertFalse(fs.members(id1).contains("202"));

        // double-click on a group calls its online members
        TreePath group = Program.onEdt(() -> new TreePath(GlobalVars.Main.SearchGrNode(GlobalVars.Main.getTreeRoot(),
                new Group("Диспетчерская служба")).getPath()));
        // The group node is found through an equal Group built from its name.
        Ui.doubleClick(group);
        waitFor("102 and 103 in the room", () -> in(ROOM, "102", "103"));
    }
}
