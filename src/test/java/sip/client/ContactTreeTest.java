/*
 * Checks the contact tree against live status events: node icons, hiding offline users, search
 * selection, expanding and collapsing all groups, and sorting groups and users. Three helpers read
 * the tree: whether a user has a node, which icon the renderer draws for it, and the group names
 * in order. Of these, icon and groups run on the event thread.
 */
package sip.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sip.client.GlobalVars.getUserByAuthName;
import static sip.client.Program.fs;
import static sip.client.Program.onEdt;
import static sip.client.Program.waitFor;
import static sip.client.Ui.click;

import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/** Contact tree with live status, search, show-only-online, expand, collapse, sort. */
class ContactTreeTest {

    static boolean shown(String id) {
        // The test treats a missing node as a hidden user.
        return GlobalVars.Main.SearchUserNode(GlobalVars.Main.getTreeRoot(), getUserByAuthName(id)) != null;
    }

    /** The icon the tree draws for the user's node. */
    static Object icon(String id) {
        return onEdt(() -> {
            DefaultMutableTreeNode n = GlobalVars.Main.SearchUserNode(GlobalVars.Main.getTreeRoot(), getUserByAuthName(id));
            JTree tree = Ui.main("ContactTree");
            // The renderer is asked for an unselected, collapsed leaf at row 0 without focus; the
            // cast holds only if it returns a JLabel.
            return ((JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, n, false, false, true, 0, false)).getIcon();
        });
    }

    static String[] groups() {
        return onEdt(() -> {
            DefaultMutableTreeNode root = GlobalVars.Main.getTreeRoot();
            String[] s = new String[root.getChildCount()];
            for (int i = 0; i < s.length; i++) {
                s[i] = root.getChildAt(i).toString();
            }
            return s;
        });
    }

    @Test
    void statusEventsFilterSearchExpandCollapseAndSort() throws Exception {
        Program.start("201", "202");
        MainFrame m = GlobalVars.Main;
        JTree tree = Ui.main("ContactTree");
        assertSame(m.OFFLINE_ICON, icon("203"));
        assertSame(m.ONLINE_ICON, icon("201"));

        click("Скрыть/Показать абонентов \"не в сети\"");
        assertTrue(!shown("203") && !shown("102") && shown("201") && shown("202"), "only online users");
        fs.command("online 203");
        // Status and visibility change only when the event arrives, so the test waits rather than
        // asserting at once.
        waitFor("203 online and shown", () -> getUserByAuthName("203").getStatus() == Header.ONLINE && shown("203"));
        assertSame(m.ONLINE_ICON, icon("203"));
        fs.command("offline 202");
        waitFor("202 offline and hidden", () -> getUserByAuthName("202").getStatus() == Header.OFFLINE && !shown("202"));
        // An expired registration ends as OFFLINE, like an explicit offline event.
        fs.command("expire 201");
        waitFor("201 expired and hidden", () -> getUserByAuthName("201").getStatus() == Header.OFFLINE && !shown("201"));
        click("Скрыть/Показать абонентов \"не в сети\"");
        assertTrue(shown("201") && shown("202"), "all users again");
        assertSame(m.OFFLINE_ICON, icon("202"));

        JTextField search = Program.find(m, JTextField.class, f -> "Поиск".equals(f.getToolTipText()));
        TreePath[] found = onEdt(() -> {
            search.setText("кузн");
            // Text and key-released event go in one event-thread task, so the selection read right
            // after shows the search result.
            search.dispatchEvent(new KeyEvent(search, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_N, 'н'));
            return tree.getSelectionPaths();
        });
        // There are two paths because user 202 sits in two groups, each with its own node.
        assertEquals(2, found.length, "Кузнецова in Цех 1 and Охрана");
        for (TreePath p : found) {
            assertEquals(getUserByAuthName("202"), ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject());
        }
        // Clearing the field leaves nothing selected, so getSelectionPaths returns null.
        assertNull(onEdt(() -> {
            search.setText("");
            search.dispatchEvent(new KeyEvent(search, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_BACK_SPACE, '\b'));
            return tree.getSelectionPaths();
        }));

        click("Развернуть все группы");
        // Fully expanded gives 10 rows: the root, 3 groups and 6 user nodes; collapsing leaves the
        // root and groups, 4 rows.
        assertEquals(1 + 3 + 6, (int) onEdt(() -> tree.getRowCount()), "root, 3 groups, 6 user nodes");
        click("Свернуть все группы");
        assertEquals(4, (int) onEdt(() -> tree.getRowCount()), "collapsed");

        click("Сортировать от Я до А");
        // Descending order reverses the groups and puts the user asserted below first in the first
        // group.
        assertArrayEquals(new String[]{"Цех 1", "Охрана", "Диспетчерская служба"}, groups());
        assertEquals("Смирнов Алексей", onEdt(() -> ((User) ((DefaultMutableTreeNode)
                GlobalVars.Main.getTreeRoot().getChildAt(0).getChildAt(0)).getUserObject()).getName()));
        click("Сортировать от А до Я");
        assertArrayEquals(new String[]{"Диспетчерская служба", "Охрана", "Цех 1"}, groups());
    }
}
