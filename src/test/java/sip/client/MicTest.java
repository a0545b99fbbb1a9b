package sip.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sip.client.Program.waitFor;

import javax.swing.JLabel;
import javax.swing.JWindow;

import local.media.myJMF.JmfMediaApp;

import org.junit.jupiter.api.Test;

/** Job 7: microphone on/off with the softphone: the button mutes the sound device and says so in a popup. */
class MicTest {

    /** The text of the microphone popup once it shows. */
    static String popup() {
        waitFor("mic popup", () -> GlobalVars.getPopupByName("MicThread") != null
                && GlobalVars.getPopupByName("MicThread").isShowing());
        JWindow w = GlobalVars.getPopupByName("MicThread");
        return Program.onEdt(() -> Program.find(w, JLabel.class, l -> true).getText());
    }

    @Test
    void micButtonMutesTheSoftphone() throws Exception {
        Program.start("201");
        assertFalse(JmfMediaApp.isMicrophoneMute());
        DispatcherUi.click("Состояние микрофона");
        assertTrue(JmfMediaApp.isMicrophoneMute() && !GlobalVars.MicOn);
        assertEquals("Микрофон выключен", popup());
        DispatcherUi.click("Состояние микрофона");
        assertFalse(JmfMediaApp.isMicrophoneMute());
        assertEquals("Микрофон включен", popup());
        assertFalse(DispatcherUi.got("mute"), "no conference mute with the softphone");
    }
}
