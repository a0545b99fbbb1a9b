package sip.client;

import static sip.client.Program.find;
import static sip.client.Program.onEdt;

import components.ChatPanel;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/** Helpers over the main window shared by the contact tree and conference tests (jobs 2-9). */
final class DispatcherUi {

    static User user(String id) {
        return GlobalVars.getUserByAuthName(id);
    }

    static JTree tree() {
        return find(GlobalVars.Main, JTree.class, t -> true);
    }

    /** Selects the users' nodes in the contact tree, as a ctrl-click does. */
    static void select(String... ids) {
        onEdt(() -> {
            tree().clearSelection();
            for (String id : ids) {
                GlobalVars.Main.selectUser(user(id));
            }
            return null;
        });
    }

    /** Clicks the main window's button found by text or tooltip. */
    static void click(String text) {
        onEdt(() -> {
            Program.button(GlobalVars.Main, text).doClick();
            return null;
        });
    }

    /** A mouse event on c at the centre of r (clicks: count; popup: right-button press). */
    static void mouse(Component c, Rectangle r, int id, int clicks, boolean popup) {
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), popup ? InputEvent.BUTTON3_DOWN_MASK : 0,
                (int) r.getCenterX(), (int) r.getCenterY(), clicks, popup, popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
    }

    static void doubleClick(TreePath p) {
        onEdt(() -> {
            tree().scrollPathToVisible(p);
            mouse(tree(), tree().getPathBounds(p), MouseEvent.MOUSE_CLICKED, 2, false);
            return null;
        });
    }

    /** Right-clicks the conference's tab and clicks the item of the menu that opens. */
    static void tabMenu(Conference c, String item) {
        onEdt(() -> {
            JTabbedPane tabs = GlobalVars.Main.getPane();
            tabs.setSelectedComponent(c.getPanel());
            mouse(tabs, tabs.getBoundsAt(tabs.indexOfComponent(c.getPanel())), MouseEvent.MOUSE_PRESSED, 1, true);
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

    static ChatPanel panel(Conference c, String id) {
        return c.getChatPanelByUser(user(id));
    }

    /** The panel's state line: "Соединение...", the talk time or "Вызов отклонен". */
    static String state(Conference c, String id) {
        ChatPanel cp = panel(c, id);
        return cp == null ? null : ((JLabel) cp.getComponent(2)).getText();
    }

    static Conference conf(String name) {
        return GlobalVars.getConfByName(name);
    }

    /** The stand-in got a command containing all the parts. */
    static boolean got(String... parts) {
        synchronized (Program.fs.received) {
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

    static int originates() {
        synchronized (Program.fs.received) {
            return (int) Program.fs.received.stream().filter(l -> l.startsWith("bgapi originate")).count();
        }
    }

    static AbstractButton toggle(String tooltip) {
        return find(GlobalVars.Main, javax.swing.JToggleButton.class, b -> tooltip.equals(b.getToolTipText()));
    }

    private DispatcherUi() {
    }
}
