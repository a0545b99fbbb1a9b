/*
 * Drives the main window's keypad and checks that only a proper number reaches the server. `dial`
 * does four things in one Swing task: it sets the number field, clicks the digit keys, clicks the
 * phone button and returns the field's background. The test compares that colour with a refusal
 * colour and with the normal `mainColor`. A refused number must leave the originate count at zero.
 * A valid one must produce a `bgapi originate` into the default room and then show up there as a
 * member.
 */
package sip.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sip.client.Program.onEdt;
import static sip.client.Program.waitFor;
import static sip.client.Ui.got;
import static sip.client.Ui.originates;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** Call an outside number from the keypad into the selected conference; empty or non-digit numbers refused. */
class KeypadTest {

    /** Puts the text in the number field, presses the keys, clicks the phone button; returns the field's colour. */
    static Color dial(String text, String keys) {
        return onEdt(() -> {
            // The number field is the first `JTextField` under the main window that carries an
            // input verifier, found depth first by `Program.find`.
            JTextField number = Program.find(GlobalVars.Main, JTextField.class, f -> f.getInputVerifier() != null);
            number.setText(text);
            for (char k : keys.toCharArray()) {
                // Each character is clicked as the button whose text or tooltip is that single
                // digit, so "55" clicks the same key twice.
                Program.button(GlobalVars.Main, String.valueOf(k)).doClick();
            }
            Program.find(GlobalVars.Main, JButton.class, b -> b.getIcon() instanceof ImageIcon
                    && ((ImageIcon) b.getIcon()).getDescription().endsWith("1403253372_phone.png")).doClick();
            // Read in the same Swing task right after the click, so the colour is the one the
            // field shows for this attempt.
            return number.getBackground();
        });
    }

    @Test
    void keypadNumberJoinsTheSelectedConference() throws Exception {
        Program.start("201");
        Color bad = new Color(255, 180, 180);
        // Letters in the text mark the field with the refusal colour and no call goes out.
        assertEquals(bad, dial("12a", ""), "pasted letters marked");
        assertEquals(0, originates(), "nothing dialled");

        // Empty text with digits from the keys only: the field keeps `mainColor` and the originate
        // carries the keyed number.
        assertEquals(GlobalVars.mainColor, dial("", "5550123456789"));
        assertTrue(got("bgapi originate", "}sofia/127.0.0.1/5550123456789@127.0.0.1 0 XML conference"));
        // The originate is a background command, so membership is polled until it appears or
        // `waitFor`'s time runs out.
        waitFor("the number joins the selected conference", () -> Ui.in(Header.DEF_CONF, "5550123456789"));
    }
}
