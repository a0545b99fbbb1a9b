package sip.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import sip.ui.Settings;

/** Notices of dispatchers and technicians coming and going, of entries to the dispatcher room; auto-add. */
class NoticesTest {

    /** Selects the user in the contact tree and clicks the button. */
    static void call(String login, String button) {
        Ui.select(login);
        Ui.click(button);
    }

    static void online(String cmd, String login, boolean online) {
        Program.fs.command(cmd + " " + login);
        // Polls until the program's own view of the user matches the wanted state, not just the
        // server's.
        Program.waitFor(login + " " + cmd, () -> GlobalVars.spec_getUserByAuthName(login).online() == online);
    }

    @Test
    void comingAndGoingEnteringTheRoomAndAutoAdd() throws Exception {
        Program.start("201", "202");
        Settings.getInstance().setCheckUser(true);
        online("online", "102", true);
        Program.waitFor("online notice", () -> Ui.popup("Петров Пётр в сети!"));
        online("offline", "102", false);
        Program.waitFor("offline notice", () -> Ui.popup("Петров Пётр не в сети!"));
        online("online", "203", true);
        Settings.getInstance().setCheckUser(false);
        online("online", "103", true);
        // A fixed pause rather than `waitFor`, since the check is that no popup appears at all.
        Program.sleep(300);
        assertFalse(Ui.popup("Попов Сергей") || Ui.popup("Сидорова Анна"), "not for phones, not when turned off");

        Settings.getInstance().setAutoAdd(true);
        call("202", "Вызов в диспетчерскую");
        // 101 was in no conference, so auto-add places him in room 0 next to 202.
        Program.waitFor("I am free: moved into the room", () -> Program.fs.members("0").containsAll(List.of("202", "101")));

        call("201", "Новая конференция с диспетчером");
        Program.waitFor("I am busy in a new conference", () -> !Program.fs.members("0").contains("101")
                && GlobalVars.getConfByConnectedUser(GlobalVars.MainUser) != Header.DEF_CONF);
        call("203", "Вызов в диспетчерскую");
        Program.waitFor("entry notice", () -> Ui.popup("В диспетчерскую вошел<br>Попов Сергей"));
        assertTrue(Program.fs.members("0").contains("203"));
        // Again a fixed wait: after the entry notice, auto-add must not pull 101 back into room 0.
        Program.sleep(500);
        assertFalse(Program.fs.members("0").contains("101"), "busy: stays where I am");
    }
}
