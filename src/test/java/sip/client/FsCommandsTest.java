package sip.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import components.ChatPanel;
import freeswitch.FreeSwitchStandIn;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.tordelio.esl.client.fs.FS_commands;

/** FS_commands against the stand-in over ESL: list_users, user_data, conference list, members. */
class FsCommandsTest implements Header {

    static User u(String id) {
        return GlobalVars.spec_getUserByAuthName(id);
    }

    /** Conferences already running on the server when the dispatcher logs in. */
    @BeforeAll
    static void start() throws Exception {
        Program.startServer("201", "202", "203");
        for (String call : new String[]{"user/201 Shtab-svyazi", "user/202 Shtab-svyazi", "user/203 0"}) {
            GlobalVars.client.send_bg("originate", call + " XML conference");
            String[] t = call.split("[/ ]");
            Program.waitFor(call + " answered", () -> Program.fs.members(t[2]).contains(t[1]));
        }
        GlobalVars.client.send("conference", "Shtab-svyazi mute 2");
        Program.fs.command("talk 201");
        Program.login("101", "1234");
        Program.waitFor("main window", () -> GlobalVars.Main != null && GlobalVars.Main.isShowing());
    }

    @Test
    void runningConferencesAndTheirMembersAreLoadedAtLogin() {
        assertEquals("[Диспетчерская, Штаб связи]", GlobalVars.ConfList.toString());
        assertEquals("Штаб связи", GlobalVars.Main.getPane().getTitleAt(1));
        Conference c = GlobalVars.getConfByName("Штаб связи");
        ChatPanel p201 = c.getChatPanelByUser(u("201")), p202 = c.getChatPanelByUser(u("202"));
        assertEquals(List.of(1, 2), List.of(p201.getMemberID(), p202.getMemberID()));
        assertTrue(p201.getConnected() && p202.getConnected());
        assertEquals(List.of(MIC_ON, MIC_OFF), List.of(u("201").getMic(), u("202").getMic()));
        assertEquals(List.of(TALKING, ON_PHONE), List.of(u("201").getStatus(), u("202").getStatus()));
        assertEquals(3, DEF_CONF.getChatPanelByUser(u("203")).getMemberID());
    }

    @Test
    void usersComeFromTheDirectoryAndFollowItsReload() throws Exception {
        assertEquals(6, GlobalVars.UserList.size());
        User u102 = u("102"), u103 = u("103");
        assertEquals("Иванов Иван", u("101").getName());
        assertEquals(List.of(DISPATCHER, TECHNICIAN, DEF_USER), List.of(u("101").getType(), u102.getType(), u("202").getType()));
        assertEquals(List.of(new Group("Цех 1"), new Group("Охрана")), u("202").getGroupList());
        assertTrue(u("201").online());
        assertFalse(u103.online());
        assertEquals("1234", u103.getPass());
        assertTrue(u102.allow("settings"));

        // the server's directory changes: 102 removed, 103 renamed, new password, role and group
        Field f = FreeSwitchStandIn.class.getDeclaredField("dir");
        f.setAccessible(true);
        Path dir = (Path) f.get(Program.fs);
        Files.delete(dir.resolve("102.xml"));
        Path p = dir.resolve("103.xml");
        Files.writeString(p, Files.readString(p).replace("Сидорова", "Сидорова-Щукина").replace("1234", "4321")
                .replace("\"dispatcher", "\"technician").replace("Диспетчерская служба;", "Склад;"));
        GlobalVars.RELOADXML = false;
        FS_commands.reload();
        Program.waitFor("RELOADXML handled", () -> GlobalVars.RELOADXML);
        assertNull(u("102"));
        assertEquals(List.of("Сидорова-Щукина Анна", "4321"), List.of(u103.getName(), u103.getPass()));
        assertEquals(TECHNICIAN, u103.getType());
        assertEquals(List.of(new Group("Склад")), u103.getGroupList());
        assertTrue(GlobalVars.GroupList.contains(new Group("Склад")));
        Program.onEdt(() -> {
            DefaultMutableTreeNode root = GlobalVars.Main.getTreeRoot();
            assertNull(GlobalVars.Main.SearchUserNode(root, u102));
            assertEquals(new Group("Склад"), ((DefaultMutableTreeNode) GlobalVars.Main.SearchUserNode(root, u103).getParent()).getUserObject());
            return null;
        });
    }
}
