package sip.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sip.client.DispatcherUi.got;
import static sip.client.DispatcherUi.panel;
import static sip.client.Program.fs;
import static sip.client.Program.waitFor;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import local.media.myJMF.JmfMediaApp;

import org.junit.jupiter.api.Test;

import sip.ui.Settings;

/** Job 7: microphone on/off with a desk phone (use_phone): the button mutes me in the conference on the server. */
class MicDeskPhoneTest {

    static final Conference ROOM = Header.DEF_CONF;

    static boolean micShown(String icon) {
        return ((ImageIcon) ((JLabel) panel(ROOM, "101").getComponent(0)).getIcon()).getDescription().endsWith(icon);
    }

    @Test
    void micButtonMutesTheDeskPhoneInTheConference() throws Exception {
        Settings.getInstance().setUsePhone(true); // saved by Program.start
        Program.start("101", "201"); // 101: the desk phone
        assertFalse(DispatcherUi.toggle("Тестовый звонок").isVisible(), "no test call without the softphone");
        DispatcherUi.tabMenu(ROOM, "Подключиться к конференции");
        waitFor("my desk phone in the room", () -> fs.members("0").contains("101") && panel(ROOM, "101").getConnected());
        int id = panel(ROOM, "101").getMemberID();

        DispatcherUi.click("Состояние микрофона");
        waitFor("muted on the server", () -> got("api conference 0 mute " + id) && micShown("mic_off_32.png"));
        assertFalse(JmfMediaApp.isMicrophoneMute(), "the sound device is not touched");
        DispatcherUi.click("Состояние микрофона");
        waitFor("unmuted on the server", () -> got("api conference 0 unmute " + id) && micShown("mic_on_32.png"));
        assertTrue(GlobalVars.MicOn);
    }
}
