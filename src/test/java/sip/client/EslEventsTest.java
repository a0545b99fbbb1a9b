package sip.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import components.ChatPanel;

import org.junit.jupiter.api.Test;

import sip.ui.Settings;

/** EslEventListener: the end of a failed call leaves alone a member who joined meanwhile by another call. */
class EslEventsTest {

    @Test
    void failedCallDoesNotMarkAMemberWhoJoinedMeanwhile() throws Exception {
        Program.start("202");
        // The 2-second timeout makes the NO_ANSWER end arrive soon.
        Settings.getInstance().setTimeout(2);
        Program.fs.command("noanswer 202");
        Ui.select("202");
        Ui.click("Вызов в диспетчерскую"); // no answer: NO_ANSWER in 2 s
        ChatPanel cp = Header.DEF_CONF.getChatPanelByUser(GlobalVars.getUserByAuthName("202"));
        Program.fs.command("answer 202");
        GlobalVars.client.send_bg("originate", "user/202 0 XML conference"); // another console calls 202 in
        Program.waitFor("joined", () -> cp.getConnected());
        // Waits past the failed call's end so that its event has surely been handled.
        Program.sleep(2000);
        // The late NO_ANSWER must not mark the member who joined by the second call.
        assertTrue(cp.getConnected() && !cp.getRejected());
    }
}
