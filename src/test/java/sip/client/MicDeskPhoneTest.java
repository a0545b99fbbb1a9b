/*
 * With use_phone set, the dispatcher 101 is reached on a desk phone instead of the softphone. The
 * test call button is hidden, and the mic button must mute 101's conference member on the server.
 * The local sound device stays untouched. The test joins the room from the tab menu, reads 101's
 * member ID and checks that each click sends `mute` or `unmute` with that ID, with the panel's
 * icon following.
 */
package sip.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sip.client.Program.waitFor;
import static sip.client.Ui.got;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JToggleButton;

import local.media.myJMF.JmfMediaApp;

import org.junit.jupiter.api.Test;

import sip.ui.Settings;

/** Microphone on/off with a desk phone (use_phone): the button mutes me in the conference on the server. */
class MicDeskPhoneTest {

    static final Conference ROOM = Header.DEF_CONF;

    static boolean micShown(String icon) {
        // Child 0 of 101's panel is the mic label; its icon's description holds the image file
        // name compared by suffix.
        return ((ImageIcon) ((JLabel) ROOM.getChatPanelByUser(GlobalVars.MainUser).getComponent(0)).getIcon()).getDescription().endsWith(icon);
    }

    @Test
    void micButtonMutesTheDeskPhoneInTheConference() throws Exception {
        Settings.getInstance().setUsePhone(true); // saved by Program.start
        Program.start("101", "201"); // 101: the desk phone
        assertFalse(((JToggleButton) Ui.main("TestCallBtn2")).isVisible(), "no test call without the softphone");
        Ui.tabMenu(ROOM, "Подключиться к конференции");
        waitFor("my desk phone in the room", () -> Ui.in(ROOM, "101"));
        // The member ID exists only once 101 is in the room, so it is read after the wait.
        int id = ROOM.getChatPanelByUser(GlobalVars.MainUser).getMemberID();

        Ui.click("Состояние микрофона");
        // Both the command on the server and the icon in the panel are required before going on.
        waitFor("muted on the server", () -> got("api conference 0 mute " + id) && micShown("mic_off_32.png"));
        assertFalse(JmfMediaApp.isMicrophoneMute(), "the sound device is not touched");
        Ui.click("Состояние микрофона");
        waitFor("unmuted on the server", () -> got("api conference 0 unmute " + id) && micShown("mic_on_32.png"));
        assertTrue(GlobalVars.MicOn);
    }
}
