package sip.client;

import freeswitch.FreeSwitchStandIn;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;

import sip.ui.Settings;

/**
 * Test fixture: the FreeSWITCH stand-in on loopback and the program started and logged in through its login
 * window, as a user does. Surefire runs every test class in its own JVM, so each class gets a fresh program.
 */
public final class Program {

    /**
     * Set by startServer; one per JVM, shared by all tests of the class.
     */
    public static FreeSwitchStandIn fs;

    /** Starts the stand-in with the given phones online, writes settings pointing at it, opens the login window. */
    public static void startServer(String... online) throws Exception {
        File home = new File(System.getProperty("user.home"));
        home.mkdirs();
        // Deleting the file does not reset the settings object, so a value set before start is
        // saved again below.
        new File(home, ".mc04-dispatcher.properties").delete(); // settings of an earlier test class
        Settings.getInstance().setProxy("127.0.0.1");
        Settings.getInstance().setProxyPort(5060);
        // Saved before LoginFrame starts, so the program reads these values at its start.
        Settings.getInstance().setTimeout(3);
        Settings.getInstance().save();
        // A fresh temp root for every start, so no files carry over.
        fs = FreeSwitchStandIn.start("--root", Files.createTempDirectory("fsroot").toString(),
                "--samples", "stubs/freeswitch/directory", "--online", String.join(",", online));
        // the stand-in's SFTP host key is known, as ssh-keyscan 127.0.0.1 >> ~/.ssh/known_hosts makes it
        SshServer sshd = Ui.field(fs, "sshd");
        new File(home, ".ssh").mkdirs();
        // writeString replaces the file, so only the current key is known for this host.
        Files.writeString(new File(home, ".ssh/known_hosts").toPath(), "127.0.0.1 "
                + PublicKeyEntry.toString(sshd.getKeyPairProvider().loadKeys(null).iterator().next().getPublic()) + "\n");
        LoginFrame.main(new String[0]);
        // A non-empty UserList shows the user list was read from the server.
        waitFor("login window", () -> GlobalVars.Login != null && GlobalVars.Login.isShowing()
                && !GlobalVars.UserList.isEmpty());
    }

    /** Logs in as the given user with the given password through the login window's controls. */
    public static void login(String login, String password) {
        onEdt(() -> {
            // The login form has one combo box and one password field, so the first match is
            // taken.
            JComboBox box = find(GlobalVars.Login, JComboBox.class, c -> true);
            for (int i = 0; i < box.getItemCount(); i++) {
                // With no matching user the selection stays as it was.
                if (((User) box.getItemAt(i)).getAuth_Name().equals(login)) {
                    box.setSelectedIndex(i);
                }
            }
            find(GlobalVars.Login, JPasswordField.class, c -> true).setText(password);
            // Clicked later, since the login may open a modal dialog that would block this Swing
            // task.
            clickLater(button(GlobalVars.Login, "Войти"));
            return null;
        });
    }

    /** The stand-in, then the program logged in as 101 (dispatcher) with its main window open. */
    public static void start(String... online) throws Exception {
        startServer(online);
        login("101", "1234");
        waitFor("main window", () -> GlobalVars.Main != null && GlobalVars.Main.isShowing());
        // The room is in the list only once the conferences have loaded.
        waitFor("conferences", () -> GlobalVars.ConfList.contains(Header.DEF_CONF));
    }

    public static void waitFor(String what, BooleanSupplier cond) {
        // 15 s deadline; the AssertionError names what was awaited.
        long end = System.currentTimeMillis() + 15000;
        // The condition runs on the Swing thread to read Swing state consistently; polled every
        // 100 ms.
        while (!onEdt(cond::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(100);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs on the Swing thread and returns the result. */
    public static <T> T onEdt(Callable<T> task) {
        AtomicReference<T> res = new AtomicReference<>();
        AtomicReference<Exception> err = new AtomicReference<>();
        try {
            // invokeAndWait throws when called on the Swing thread, so onEdt and waitFor must not
            // be nested inside onEdt.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    res.set(task.call());
                } catch (Exception e) {
                    err.set(e);
                }
            });
        } catch (Exception e) {
            // Only interruption, or an Error escaping the task, ends up here.
            throw new RuntimeException(e);
        }
        if (err.get() != null) {
            throw new RuntimeException(err.get());
        }
        // null for tasks that return nothing.
        return res.get();
    }

    /** Clicks later on the Swing thread: for buttons that open a modal dialog. */
    public static void clickLater(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    /** The first component of the type under root (itself included) that matches. */
    public static <T extends Component> T find(Component root, Class<T> type, Predicate<T> p) {
        // Depth-first in child order, root first, so the first match is the topmost in the tree.
        if (type.isInstance(root) && p.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof Container) {
            for (Component c : ((Container) root).getComponents()) {
                T t = find(c, type, p);
                if (t != null) {
                    return t;
                }
            }
        }
        // A menu's items sit in its popup menu, not among its children, so they are searched
        // there.
        if (root instanceof javax.swing.JMenu) {
            return find(((javax.swing.JMenu) root).getPopupMenu(), type, p);
        }
        return null;
    }

    /** A button by its text or tooltip. */
    public static AbstractButton button(Component root, String text) {
        AbstractButton b = find(root, AbstractButton.class,
                c -> text.equals(c.getText()) || text.equals(c.getToolTipText()));
        if (b == null) {
            throw new AssertionError("no button " + text);
        }
        return b;
    }

    /** Waits for a visible dialog whose title or content contains the text. */
    public static JDialog dialog(String text) {
        AtomicReference<JDialog> d = new AtomicReference<>();
        waitFor("dialog " + text, () -> {
            for (Window w : Window.getWindows()) {
                // Matches by title, by a label, or by a JOptionPane's message.
                if (w instanceof JDialog && w.isShowing() && (((JDialog) w).getTitle().contains(text)
                        || find(w, javax.swing.JLabel.class, l -> l.getText() != null && l.getText().contains(text)) != null
                        || find(w, javax.swing.JOptionPane.class, o -> String.valueOf(o.getMessage()).contains(text)) != null)) {
                    d.set((JDialog) w);
                    return true;
                }
            }
            return false;
        });
        // Never null here: waitFor throws unless the dialog was found.
        return d.get();
    }

    /** Answers the visible dialog containing the text with the button. */
    public static void answer(String text, String buttonText) {
        JDialog d = dialog(text);
        onEdt(() -> {
            button(d, buttonText).doClick();
            return null;
        });
    }

    private Program() {
    }
}
