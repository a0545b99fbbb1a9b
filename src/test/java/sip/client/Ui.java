package sip.client;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** Helpers of the tests of jobs 10-16: the program's private controls, popups, file choosers. */
final class Ui {

    /** A private field: a control of a window, the stand-in's root folder. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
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
        Program.onEdt(() -> {
            b.doClick();
            return null;
        });
    }

    /** The row of the user in the tree, its groups expanded. */
    static TreePath row(JTree tree, String login) {
        GlobalVars.expandAll(tree);
        for (int i = 0; i < tree.getRowCount(); i++) {
            Object o = ((DefaultMutableTreeNode) tree.getPathForRow(i).getLastPathComponent()).getUserObject();
            if (o instanceof User && ((User) o).getAuth_Name().equals(login)) {
                return tree.getPathForRow(i);
            }
        }
        throw new AssertionError("no " + login + " in the tree");
    }

    /** Whether one of the program's popups (GlobalVars.PopupList) shows the text. */
    static boolean popup(String text) {
        for (JWindow w : GlobalVars.PopupList) {
            if (Program.find(w, JLabel.class, l -> l.getText() != null && l.getText().contains(text)) != null) {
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
                JFileChooser fc = w.isShowing() ? Program.find(w, JFileChooser.class, x -> true) : null;
                if (fc != null) {
                    c.set(fc);
                }
            }
            return c.get() != null;
        });
        Program.onEdt(() -> {
            c.get().setSelectedFile(f);
            c.get().approveSelection();
            return null;
        });
    }

    private Ui() {
    }
}
