/*
 * With the softphone, each click on the mic button switches the sound device's mute and
 * `GlobalVars.MicOn` together and shows a popup for the new state. No mute command goes to the
 * server.
 */
package sip.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sip.client.Program.waitFor;

import local.media.myJMF.JmfMediaApp;

import org.junit.jupiter.api.Test;

/** Microphone on/off with the softphone: the button mutes the sound device and says so in a popup. */
class MicTest {

    @Test
    void micButtonMutesTheSoftphone() throws Exception {
        Program.start("201");
        assertFalse(JmfMediaApp.isMicrophoneMute());
        Ui.click("Состояние микрофона");
        // Checked without waiting, so the device must already be muted when the click returns.
        assertTrue(JmfMediaApp.isMicrophoneMute() && !GlobalVars.MicOn);
        waitFor("mic off popup", () -> Ui.popup("Микрофон выключен"));
        Ui.click("Состояние микрофона");
        assertFalse(JmfMediaApp.isMicrophoneMute());
        waitFor("mic on popup", () -> Ui.popup("Микрофон включен"));
        assertFalse(Ui.got("mute"), "no conference mute with the softphone");
    }
}
