/*
 * Starts the server with three online users and places them in conferences before the dispatcher
 * logs in, then checks that login loads the running conferences, member IDs, and mute and talk
 * states. A second test edits the server's user directory files and checks that a reload updates
 * users, groups and the contact tree.
 */
package sip.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sip.client.GlobalVars.spec_getUserByAuthName;

import components.ChatPanel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.tordelio.esl.client.fs.FS_commands;

/** FS_commands against the stand-in over ESL: conference list and members at login, the directory's reload. */
class FsCommandsTest implements Header {

    /** Conferences already running on the server when the dispatcher logs in. */
    @BeforeAll
    static void start() throws Exception {
        Program.startServer("201", "202", "203");
        // Each call waits until its member is in before the next starts, so member IDs come out 1,
        // 2, 3 in order, as the first test asserts; 203 goes into conference 0.
        for (String[] call : new String[][]{{"201", "Shtab-svyazi"}, {"202", "Shtab-svyazi"}, {"203", "0"}}) {
            GlobalVars.client.send_bg("originate", "user/" + call[0] + " " + call[1] + " XML conference");
            Program.waitFor(call[0] + " in " + call[1], () -> Program.fs.members(call[1]).contains(call[0]));
        }
        // Muting member 2, which is 202, makes its mic read MIC_OFF at login, and talk marks 201
        // TALKING.
        GlobalVars.client.send("conference", "Shtab-svyazi mute 2");
        Program.fs.command("talk 201");
        Program.login("101", "1234");
        Program.waitFor("main window", () -> GlobalVars.Main != null && GlobalVars.Main.isShowing());
    }

    @Test
    void runningConferencesAndTheirMembersAreLoadedAtLogin() {
        // Shtab-svyazi appears under its display name, after the default room.
        assertEquals("[Диспетчерская, Штаб связи]", GlobalVars.ConfList.toString());
        assertEquals("Штаб связи", GlobalVars.Main.getPane().getTitleAt(1));
        Conference c = GlobalVars.getConfByName("Штаб связи");
        User u201 = spec_getUserByAuthName("201"), u202 = spec_getUserByAuthName("202");
        ChatPanel p201 = c.getChatPanelByUser(u201), p202 = c.getChatPanelByUser(u202);
        assertEquals(List.of(1, 2), List.of(p201.getMemberID(), p202.getMemberID()));
        assertTrue(p201.getConnected() && p202.getConnected());
        assertEquals(List.of(MIC_ON, MIC_OFF), List.of(u201.getMic(), u202.getMic()));
        assertEquals(List.of(TALKING, ON_PHONE), List.of(u201.getStatus(), u202.getStatus()));
        // IDs run across conferences, so 203 in conference 0 got 3.
        assertEquals(3, DEF_CONF.getChatPanelByUser(spec_getUserByAuthName("203")).getMemberID());
    }

    @Test
    void usersFollowTheReloadOfTheDirectory() throws Exception {
        User u102 = spec_getUserByAuthName("102"), u103 = spec_getUserByAuthName("103");
        // the server's directory changes: 102 removed, 103 renamed, new password, role and group
        Path dir = Ui.field(Program.fs, "dir");
        Files.delete(dir.resolve("102.xml"));
        Path p = dir.resolve("103.xml");
        // Changes name, password, role from dispatcher to technician and group, all by text
        // replacement in the XML.
        Files.writeString(p, Files.readString(p).replace("Сидорова", "Сидорова-Щукина").replace("1234", "4321")
                .replace("\"dispatcher", "\"technician").replace("Диспетчерская служба;", "Склад;"));
        // RELOADXML is cleared first and set again by the program once the reload is handled,
        // which the wait below relies on.
        GlobalVars.RELOADXML = false;
        FS_commands.reload();
        Program.waitFor("RELOADXML handled", () -> GlobalVars.RELOADXML);
        assertNull(spec_getUserByAuthName("102"));
        assertEquals(List.of("Сидорова-Щукина Анна", "4321"), List.of(u103.getName(), u103.getPass()));
        assertEquals(TECHNICIAN, u103.getType());
        assertEquals(List.of(new Group("Склад")), u103.getGroupList());
        assertTrue(GlobalVars.GroupList.contains(new Group("Склад")));
        // Tree nodes are read on the event thread, where 103's node must now hang under the new
        // group.
        Program.onEdt(() -> {
            DefaultMutableTreeNode root = GlobalVars.Main.getTreeRoot();
            assertNull(GlobalVars.Main.SearchUserNode(root, u102));
            assertEquals(new Group("Склад"), ((DefaultMutableTreeNode) GlobalVars.Main.SearchUserNode(root, u103).getParent()).getUserObject());
            return null;
        });
    }
}
