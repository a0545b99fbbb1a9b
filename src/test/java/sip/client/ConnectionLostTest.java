/*
 * Drives the program through a server outage with 101 and 201 in the default room. When the server
 * stops, the program must show the failure, mark users and its own status as unknown and drop the
 * room's panels. Once a server runs again, it must reconnect, register, reload users and room
 * members, and handle events again, which a marked rejected call proves.
 */
package sip.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import components.ChatPanel;
import freeswitch.FreeSwitchStandIn;

import javax.swing.JLabel;

import org.freeswitch.esl.client.inbound.Client;
import org.junit.jupiter.api.Test;

/** The server goes away and comes back on the same address. */
class ConnectionLostTest implements Header {

    @Test
    void lostServerIsShownAndTheProgramReconnectsWhenItIsBack() throws Exception {
        Program.start("201", "202");
        User u201 = GlobalVars.getUserByAuthName("201"), u202 = GlobalVars.getUserByAuthName("202");
        Ui.tabMenu(DEF_CONF, "Подключиться к конференции"); // my softphone takes a call
        Ui.select("201");
        Ui.click("Вызов в диспетчерскую");
        Program.waitFor("101 and 201 in the room", () -> Ui.in(DEF_CONF, "101", "201"));

        Program.fs.stop();
        // GlobalVars.restore is expected false together with the failure popup, and true together
        // with the recovery popup below.
        Program.waitFor("loss noticed", () -> !GlobalVars.restore && Ui.popup(CONNECTION_FAIL_MSG));
        JLabel alert = Program.onEdt(() -> Program.find(GlobalVars.Main, JLabel.class,
                l -> CONNECTION_FAIL_MSG.equals(l.getToolTipText())));
        assertTrue(alert.isShowing());
        assertFalse(u201.online());
        assertNull(DEF_CONF.getChatPanelByUser(u201));
        assertEquals(NO_DATA, GlobalVars.MainUser.getStatus());

        // the server is back; another console calls 201 into the dispatcher room there meanwhile
        Program.fs = FreeSwitchStandIn.start("--root", Ui.field(Program.fs, "root").toString(), "--online", "201,202");
        Client other = new Client();
        other.connect("127.0.0.1", 8021, "ClueCon", 10);
        // This puts 201 into conference 0 without the program's help, so the program must learn of
        // it by reloading members from the server.
        other.sendAsyncApiCommand("originate", "user/201 0 XML conference");
        Program.waitFor("restored", () -> GlobalVars.restore && Ui.popup(CONNECTION_OK_MSG));
        Program.waitFor("registered again", () -> Program.fs.registered().contains("101") && !alert.isShowing());
        Program.waitFor("members reloaded", () -> Ui.got("api conference 0 list") && Ui.in(DEF_CONF, "201"));
        assertTrue(u202.online(), "users reloaded");

        // my softphone holds no call of before: I enter the room again
        Ui.tabMenu(DEF_CONF, "Подключиться к конференции");
        Program.waitFor("101 in the room again", () -> Ui.in(DEF_CONF, "101"));

        // events come again: a rejected call is marked
        Program.fs.command("reject 202");
        Ui.select("202");
        Ui.click("Вызов в диспетчерскую");
        ChatPanel cp = DEF_CONF.getChatPanelByUser(u202);
        Program.waitFor("rejected call", () -> cp.getRejected());
    }
}
