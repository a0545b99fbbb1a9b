package sip.client;

import static sip.client.Program.find;
import static sip.client.Program.onEdt;

import components.ChatPanel;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** The tests' way to the program as a user goes: its controls, mouse clicks, menus, popups, file choosers; what the stand-in got. */
final class Ui {

    /** A private field: a control of a window, a part of the stand-in. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        try {
            // getDeclaredField looks only in the object's own class, so an inherited field fails
            // here as an AssertionError.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            // Unchecked: a wrong T fails only where the caller uses the value.
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A control of the main window by its field name. */
    static <T> T main(String name) {
        return field(GlobalVars.Main, name);
    }

    /** Clicks the control on the Swing thread, as the user does. */
    static void press(AbstractButton b) {
        onEdt(() -> {
            b.doClick();
            return null;
        });
    }

    /** Clicks the main window's button found by text or tooltip. */
    static void click(String text) {
        press(Program.button(GlobalVars.Main, text));
    }

    /**
     * Clicks the mouse count times on c at the centre of r: press, release, click each time. modifiers: InputEvent
     * masks, such as CTRL_DOWN_MASK; BUTTON3_DOWN_MASK for the right button, whose press opens a popup menu.
     */
    static void mouse(Component c, Rectangle r, int count, int modifiers) {
        boolean right = (modifiers & InputEvent.BUTTON3_DOWN_MASK) != 0;
        // Release and click carry no button-down mask because the button is up by then.
        int up = modifiers & ~InputEvent.BUTTON3_DOWN_MASK;
        for (int n = 1; n <= count; n++) {
            for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                boolean press = id == MouseEvent.MOUSE_PRESSED;
                // The click count rises with each round, so the second round reads as a double
                // click. Only the right button's press is a popup trigger.
                c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
                        press ? (right ? modifiers : modifiers | InputEvent.BUTTON1_DOWN_MASK) : up,
                        (int) r.getCenterX(), (int) r.getCenterY(), n, right && press, right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
            }
        }
    }

    /** The row of the user in the tree, its groups expanded. */
    static TreePath row(JTree tree, String login) {
        // The row methods count only visible rows, so collapsed groups would hide their users.
        GlobalVars.expandAll(tree);
        for (int i = 0; i < tree.getRowCount(); i++) {
            // Assumes every node is a DefaultMutableTreeNode.
            Object o = ((DefaultMutableTreeNode) tree.getPathForRow(i).getLastPathComponent()).getUserObject();
            if (o instanceof User && ((User) o).getAuth_Name().equals(login)) {
                return tree.getPathForRow(i);
            }
        }
        throw new AssertionError("no " + login + " in the tree");
    }

    /** Clicks the rows of the users in the contact tree: the first alone, the others with Ctrl held. */
    static void select(String... logins) {
        onEdt(() -> {
            JTree tree = main("ContactTree");
            for (int i = 0; i < logins.length; i++) {
                // Ctrl adds to the selection; the first click, without it, replaces the selection.
                mouse(tree, tree.getPathBounds(row(tree, logins[i])), 1, i == 0 ? 0 : InputEvent.CTRL_DOWN_MASK);
            }
            return null;
        });
    }

    /** Double-clicks the row (a user or a group) in the contact tree. */
    static void doubleClick(TreePath p) {
        onEdt(() -> {
            JTree tree = main("ContactTree");
            // Expands the parents so that getPathBounds has bounds to click.
            tree.scrollPathToVisible(p);
            mouse(tree, tree.getPathBounds(p), 2, 0);
            return null;
        });
    }

    /** Right-clicks the conference's tab and clicks the item of the menu that opens. */
    static void tabMenu(Conference c, String item) {
        onEdt(() -> {
            JTabbedPane tabs = GlobalVars.Main.getPane();
            // A panel that is not a tab gives index -1, and getBoundsAt then throws.
            mouse(tabs, tabs.getBoundsAt(tabs.indexOfComponent(c.getPanel())), 1, InputEvent.BUTTON3_DOWN_MASK);
            // The popup may be in its own window, so every window is searched. isShowing skips
            // menus left from earlier opens.
            for (Window w : Window.getWindows()) {
                JMenuItem m = find(w, JMenuItem.class, i -> i.isShowing() && item.equals(i.getText()));
                if (m != null) {
                    m.doClick();
                    return null;
                }
            }
            throw new AssertionError("no menu item " + item);
        });
    }

    /** The stand-in lists the users as members of the conference and the program shows them connected. */
    static boolean in(Conference c, String... logins) {
        for (String id : logins) {
            ChatPanel cp = c.getChatPanelByUser(GlobalVars.getUserByAuthName(id));
            // One missing login gives false; no logins gives true.
            if (!Program.fs.members(c.getId().getUserName()).contains(id) || cp == null || !cp.getConnected()) {
                return false;
            }
        }
        return true;
    }

    /** The stand-in got a command containing all the parts. */
    static boolean got(String... parts) {
        // Holds the list's lock for the scan, so a writer that also locks it cannot change it
        // midway.
        synchronized (Program.fs.received) {
            // All parts must be in one line; parts spread over several lines do not count.
            return Program.fs.received.stream().anyMatch(l -> {
                for (String p : parts) {
                    if (!l.contains(p)) {
                        return false;
                    }
                }
                return true;
            });
        }
    }

    /**
     * Counts the calls placed, one for each command that starts with bgapi originate.
     */
    static int originates() {
        synchronized (Program.fs.received) {
            return (int) Program.fs.received.stream().filter(l -> l.startsWith("bgapi originate")).count();
        }
    }

    /** Whether one of the program's popups (GlobalVars.PopupList) shows the text. */
    static boolean popup(String text) {
        for (JWindow w : GlobalVars.PopupList) {
            if (find(w, JLabel.class, l -> l.getText() != null && l.getText().contains(text)) != null) {
                return true;
            }
        }
        return false;
    }

    /** Waits for the open file chooser, selects the file in it and approves, as the user does. */
    static void choose(File f) {
        AtomicReference<JFileChooser> c = new AtomicReference<>();
        Program.waitFor("file chooser", () -> {
            for (Window w : Window.getWindows()) {
                // Polled until some showing window holds a chooser; the last one found wins.
                JFileChooser fc = w.isShowing() ? find(w, JFileChooser.class, x -> true) : null;
                if (fc != null) {
                    c.set(fc);
                }
            }
            return c.get() != null;
        });
        onEdt(() -> {
            c.get().setSelectedFile(f);
            // Approving closes the chooser as if the user pressed its approve button.
            c.get().approveSelection();
            return null;
        });
    }

    private Ui() {
    }
}
