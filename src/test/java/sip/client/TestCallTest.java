package sip.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sip.client.Program.onEdt;
import static sip.client.Program.waitFor;
import static sip.client.Ui.got;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

import sip.ui.mjUA;

/** The test call toggle: on, the echo test rings my softphone, which answers; off, it is hung up. */
class TestCallTest {

    @Test
    void testCallOnAndOff() throws Exception {
        Program.start("201");
        // Found by field name, so renaming that field breaks this lookup.
        AbstractButton toggle = Ui.main("TestCallBtn2");
        assertTrue(onEdt(() -> {
            toggle.doClick();
            return toggle.isSelected();
        }));
        // The originate must call user/101 and dial 100, the extension the hangup below clears.
        assertTrue(got("bgapi originate", "}user/101 100"));
        waitFor("the softphone answers the echo test", () -> mjUA.getInstance().onCall());

        assertFalse(onEdt(() -> {
            toggle.doClick();
            return toggle.isSelected();
        }));
        assertTrue(got("api hupall normal_clearing dialed_ext 100"));
        waitFor("the softphone hung up", () -> !mjUA.getInstance().onCall());

        Program.fs.stop(); // a test call that cannot start leaves the toggle released
        // The click must come after the client has seen the loss.
        waitFor("server lost", () -> !GlobalVars.client.isConnected());
        assertFalse(onEdt(() -> {
            toggle.doClick();
            return toggle.isSelected();
        }));
    }
}
