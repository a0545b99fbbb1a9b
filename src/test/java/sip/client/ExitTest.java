/*
 * Exits the program three ways and checks what exit does: leave the conference, unregister 101 and
 * save the split divider position. A security manager turns each System.exit into a counted
 * SecurityException so the JVM keeps running. The divider is moved before each layout check, so
 * the saved value must be new.
 */
package sip.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.security.Permission;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

/** Exit by the button, by closing the window, by Esc after the question. */
class ExitTest {

    /**
     * Volatile because System.exit is called on the event thread while the test thread reads the
     * count.
     */
    static volatile int exits;

    /** Presses Esc in the main window (its key binding); the question is modal, so later. */
    static void escLater() {
        JRootPane r = GlobalVars.Main.getRootPane();
        // The action bound to Esc in the root pane's ancestor-of-focused map is taken and run
        // directly.
        Action a = r.getActionMap().get(r.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .get(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)));
        SwingUtilities.invokeLater(() -> a.actionPerformed(null));
    }

    /** Drags the divider, as a user does. */
    static void drag(JSplitPane split) {
        Program.onEdt(() -> {
            // Moving 20 pixels from the current spot makes the next saved value differ from the
            // one before.
            split.setDividerLocation(split.getDividerLocation() + 20);
            return null;
        });
    }

    static void assertSaved(JSplitPane split) throws Exception {
        Properties p = new Properties();
        try (FileReader r = new FileReader(new File(System.getProperty("user.home"), ".mc04-dispatcher.properties"))) {
            p.load(r);
        }
        // The saved value sits under split_pane1 and must equal the current divider position.
        assertEquals(String.valueOf(split.getDividerLocation()), p.getProperty("split_pane1"));
    }

    @Test
    void exitLeavesTheConferenceUnregistersAndSavesTheLayout() throws Exception {
        Program.start("201");
        assertFalse(Program.onEdt(() -> GlobalVars.Main.getLog().isShowing()), "no log panel for a dispatcher");
        Ui.select("201");
        Ui.click("Новая конференция с диспетчером");
        Program.waitFor("dispatcher and 201 in", () -> Program.fs.members("Konferenciya-1").containsAll(List.of("101", "201")));
        JSplitPane split = Ui.main("jSplitPane1");
        drag(split);

        // The empty checkPermission lets every other action through, so only exit is intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkExit(int status) {
                exits++;
                // Throwing stops the exit, and the count records that an exit was asked for.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            escLater();
            Program.answer("Выйти из программы?", UIManager.getString("OptionPane.noButtonText"));
            // An empty event-thread task runs after the answer has been handled, so any exit would
            // already be counted.
            Program.onEdt(() -> null);
            assertEquals(0, exits);

            // The exception from System.exit comes out of the button's handler through onEdt;
            // SecurityException is a RuntimeException.
            assertThrows(RuntimeException.class, () -> Program.onEdt(() -> {
                Program.button(GlobalVars.Main, "Выход из программы").doClick();
                return null;
            }));
            assertEquals(1, exits);
            assertFalse(Program.fs.registered().contains("101"));
            Program.waitFor("dispatcher left", () -> Program.fs.members("Konferenciya-1").equals(List.of("201")));
            assertSaved(split);

            // the server connection is closed now: closing the window and Esc + yes still exit
            drag(split);
            Program.onEdt(() -> {
                // Here the exception is caught inside the task, since only the count matters.
                try {
                    GlobalVars.Main.dispatchEvent(new WindowEvent(GlobalVars.Main, WindowEvent.WINDOW_CLOSING));
                } catch (SecurityException e) {
                }
                return null;
            });
            assertEquals(2, exits);
            assertSaved(split);
            escLater();
            Program.answer("Выйти из программы?", UIManager.getString("OptionPane.yesButtonText"));
            // The test waits because the Esc action runs later on the event thread.
            Program.waitFor("exit by Esc", () -> exits == 3);
        } finally {
            // Removed in finally so later code exits normally.
            System.setSecurityManager(null);
        }
    }
}
