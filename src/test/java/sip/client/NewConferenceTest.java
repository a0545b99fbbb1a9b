/*
 * Exercises the three conference buttons on selected contacts and checks where each user ends up.
 * A plain new conference needs at least two users and leaves the dispatcher where he is. The
 * dispatcher variant brings 101 into the new room; if he is already in a conference, it transfers
 * him instead of calling again. Adding users goes to the conference of the selected tab. New
 * conferences are numbered one, two, three in order, and each becomes the selected tab.
 */
package sip.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sip.client.GlobalVars.getConfByName;
import static sip.client.Program.onEdt;
import static sip.client.Program.waitFor;
import static sip.client.Ui.click;
import static sip.client.Ui.got;
import static sip.client.Ui.in;
import static sip.client.Ui.select;

import org.junit.jupiter.api.Test;

/** New conference from selected users; the dispatcher moves into a new conference; add users to the selected one. */
class NewConferenceTest {

    static Conference selectedTab() {
        // The index of the selected tab is used to index `ConfList`, so the two orders are
        // expected to match.
        return onEdt(() -> GlobalVars.ConfList.get(GlobalVars.Main.getPane().getSelectedIndex()));
    }

    @Test
    void createAddAndMoveTheDispatcher() throws Exception {
        Program.start("201", "202", "203", "102", "103");
        select("201");
        click("Новая конференция");
        // Only the default room exists afterwards: one selected user creates nothing.
        assertEquals(1, GlobalVars.ConfList.size(), "a conference needs two users");

        select("201", "202");
        click("Новая конференция");
        Conference c1 = getConfByName("Конференция 1");
        assertSame(c1, selectedTab());
        waitFor("201 and 202 in " + c1, () -> in(c1, "201", "202"));
        assertFalse(in(c1, "101"), "the dispatcher stays where he is");

        select("102");
        click("Новая конференция с диспетчером");
        Conference c2 = getConfByName("Конференция 2");
        assertSame(c2, selectedTab());
        waitFor("102 and I in " + c2, () -> in(c2, "102", "101"));
        // 101 is called by originate with the new conference's id user name as destination.
        assertTrue(got("bgapi originate", "user/101,", " " + c2.getId().getUserName() + " XML conference"));

        onEdt(() -> {
            GlobalVars.Main.getPane().setSelectedComponent(c1.getPanel()); // the user clicks the first tab
            return null;
        });
        select("203");
        click("Добавить участников в конференцию");
        // c1 is the selected tab now, so 203 must land there and not in c2, the latest conference.
        waitFor("203 added to the selected tab's conference", () -> in(c1, "203"));
        assertFalse(c2.contains(GlobalVars.getUserByAuthName("203")));

        select("103");
        click("Новая конференция с диспетчером");
        Conference c3 = getConfByName("Конференция 3");
        // Being in c3 and gone from c2 shows 101 moved rather than being in both.
        waitFor("I moved on to " + c3, () -> in(c3, "103", "101") && !c2.contains(GlobalVars.MainUser));
        // The move is a server transfer from c2 to c3; the trailing space separates it from the
        // member ID that follows.
        assertTrue(got("api conference " + c2.getId().getUserName() + " transfer " + c3.getId().getUserName() + " "));
        // A transfer of 101 must not take the other members along.
        assertTrue(in(c2, "102") && in(c1, "201", "202", "203"), "the others stay");
    }
}
