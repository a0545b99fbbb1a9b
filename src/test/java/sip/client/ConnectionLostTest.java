package sip.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import components.ChatPanel;
import components.PopupWindow;
import freeswitch.FreeSwitchStandIn;

import java.awt.Window;
import java.lang.reflect.Field;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.tordelio.esl.client.fs.ExtendedClient;
import org.tordelio.esl.client.fs.FS_commands;

/** Job 17: the server goes away and comes back on the same address. */
class ConnectionLostTest implements Header {

    static boolean popup(String text) {
        for (Window w : Window.getWindows()) {
            if (w instanceof PopupWindow && w.isShowing() && Program.find(w, JLabel.class, l -> text.equals(l.getText())) != null) {
                return true;
            }
        }
        return false;
    }

    static ChatPanel cp(User u) {
        return DEF_CONF.getChatPanelByUser(u);
    }

    @Test
    void lostServerIsShownAndTheProgramReconnectsWhenItIsBack() throws Exception {
        Program.start("201", "202");
        User u201 = GlobalVars.getUserByAuthName("201"), u202 = GlobalVars.getUserByAuthName("202");
        FS_commands.call(u201, DEF_CONF);
        Program.waitFor("201 in the room", () -> cp(u201) != null && cp(u201).getConnected());
        Field root = FreeSwitchStandIn.class.getDeclaredField("root");
        root.setAccessible(true);

        Program.fs.stop();
        Program.waitFor("loss noticed", () -> !GlobalVars.restore && popup(CONNECTION_FAIL_MSG));
        JLabel alert = Program.onEdt(() -> Program.find(GlobalVars.Main, JLabel.class,
                l -> CONNECTION_FAIL_MSG.equals(l.getToolTipText())));
        assertTrue(alert.isShowing());
        assertFalse(u201.online());
        assertNull(cp(u201));
        assertEquals(NO_DATA, GlobalVars.MainUser.getStatus());

        // the server is back, another console calls 201 into the dispatcher room there
        Program.fs = FreeSwitchStandIn.start("--root", root.get(Program.fs).toString(), "--online", "201,202");
        ExtendedClient other = new ExtendedClient();
        other.connect("127.0.0.1", Program.fs.eslPort(), "ClueCon", 2);
        other.sendAsyncApiCommand("originate", "user/201 0 XML conference");
        Program.waitFor("restored", () -> GlobalVars.restore && popup(CONNECTION_OK_MSG));
        Program.waitFor("registered again", () -> Program.fs.registered().contains("101") && !alert.isShowing());
        Program.waitFor("members reloaded", () -> cp(u201) != null && cp(u201).getConnected());
        assertTrue(u202.online(), "users reloaded");

        // events come again: a rejected call is marked
        Program.fs.command("reject 202");
        FS_commands.call(u202, DEF_CONF);
        Program.waitFor("rejected call", () -> cp(u202) != null && cp(u202).getRejected());
    }
}
