package sip.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import components.ChatPanel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.tordelio.esl.client.fs.FS_commands;

import sip.ui.Settings;

/** EslEventListener: the events the stand-in sends change what the program holds. */
class EslEventsTest implements Header {

    @BeforeAll
    static void start() throws Exception {
        Program.start("201", "202", "203");
        Settings.getInstance().setTimeout(2);
    }

    static ChatPanel cp(String id) {
        return DEF_CONF.getChatPanelByUser(GlobalVars.getUserByAuthName(id));
    }

    @Test
    void registerUnregisterAndExpireChangeTheStatus() {
        User u = GlobalVars.getUserByAuthName("203");
        Program.fs.command("offline 203");
        Program.waitFor("unregister", () -> u.getStatus() == OFFLINE);
        Program.fs.command("online 203");
        Program.waitFor("register", () -> u.getStatus() == ONLINE);
        Program.fs.command("expire 203");
        Program.waitFor("expire", () -> u.getStatus() == OFFLINE);
    }

    @Test
    void memberEventsDriveTheMemberPanel() {
        User u = GlobalVars.getUserByAuthName("201");
        FS_commands.call(u, DEF_CONF);
        Program.waitFor("add-member", () -> cp("201") != null && cp("201").getConnected() && u.getStatus() == ON_PHONE);
        Program.fs.command("talk 201");
        Program.waitFor("start-talking", () -> u.getStatus() == TALKING);
        Program.fs.command("silent 201");
        Program.waitFor("stop-talking", () -> u.getStatus() == ON_PHONE);
        // muted and unmuted on the server by someone else
        GlobalVars.client.send("conference", "0 mute " + cp("201").getMemberID());
        Program.waitFor("mute-member", () -> u.getMic() == MIC_OFF);
        GlobalVars.client.send("conference", "0 unmute " + cp("201").getMemberID());
        Program.waitFor("unmute-member", () -> u.getMic() == MIC_ON);
        FS_commands.disconnect(u, DEF_CONF);
        Program.waitFor("del-member", () -> cp("201") == null);
    }

    @Test
    void failedCallsAreMarkedButNotAMemberWhoJoinedMeanwhile() {
        User u = GlobalVars.getUserByAuthName("202");
        for (String mode : new String[]{"reject", "busy", "noanswer"}) {
            Program.fs.command(mode + " 202");
            FS_commands.call(u, DEF_CONF);
            assertFalse(cp("202").getRejected());
            Program.waitFor(mode, () -> cp("202").getRejected());
        }
        FS_commands.call(u, DEF_CONF); // still no answer: NO_ANSWER in 2 s
        Program.fs.command("answer 202");
        GlobalVars.client.send_bg("originate", "user/202 0 XML conference"); // another console calls 202 in
        Program.waitFor("joined", () -> cp("202").getConnected());
        Program.sleep(2000);
        assertTrue(cp("202").getConnected() && !cp("202").getRejected());
    }
}
