/*
 * Logs in as the technician 102 and checks two things about the main window's log panel. First,
 * the panel must leave the add button and the "0" key visible. Second, calling a user into the
 * dispatcher room must write plain lines to it. `shown` reads the whole document text, so the
 * checks see what the panel displays rather than any markup stored in the document.
 */
package sip.client;

import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/** A technician sees the program's log (a dispatcher does not: ExitTest). */
class LogPanelTest {

    /** The text the log shows. */
    static String shown(JTextComponent log) {
        try {
            // Offsets 0 to `getLength` cover the whole document; the checked exception is rethrown
            // unchecked so `shown` can be called inside `waitFor` conditions.
            return log.getDocument().getText(0, log.getDocument().getLength());
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void technicianSeesTheLogBesideAllControls() throws Exception {
        Program.startServer("201");
        Program.login("102", "1234");
        Program.waitFor("main window", () -> GlobalVars.Main != null && GlobalVars.Main.isShowing());
        JTextComponent log = GlobalVars.Main.getLog();
        // A height over 50 pixels rules out a panel that is showing but squeezed to nothing.
        Program.waitFor("log panel", () -> log.isShowing() && log.getParent().getHeight() > 50);
        Program.onEdt(() -> {
            for (String b : new String[]{"Добавить в конференцию", "0"}) {
                // An empty visible rectangle would mean the button is completely hidden, for
                // instance under the log.
                assertFalse(Program.button(GlobalVars.Main, b).getVisibleRect().isEmpty(), b + " not covered by the log");
            }
            return null;
        });
        Ui.select("201");
        Ui.click("Вызов в диспетчерскую");
        Program.waitFor("call logged", () -> shown(log).contains(
                "] >>> Вызов абонента Смирнов Алексей в конференцию Диспетчерская.")
                && shown(log).contains("] >>> Абонент Смирнов Алексей добавлен в конференцию Диспетчерская."));
        // `(?s)` lets `.*` cross line breaks, so a `<br` or `</body` anywhere in the text fails
        // the check.
        assertFalse(shown(log).matches("(?s).*<(br|/body).*"), "no markup shown");
    }
}
