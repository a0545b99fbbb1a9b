package sip.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sip.client.DispatcherUi.got;
import static sip.client.DispatcherUi.panel;
import static sip.client.DispatcherUi.select;
import static sip.client.DispatcherUi.state;
import static sip.client.DispatcherUi.user;
import static sip.client.Program.fs;
import static sip.client.Program.onEdt;
import static sip.client.Program.waitFor;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.tordelio.esl.client.fs.FS_commands;

/** Job 6: member panels follow the server: connecting, connected, rejected, mic, talking, left. */
class MemberPanelTest {

    static final Conference ROOM = Header.DEF_CONF;

    /** Clicks "call into the room" and returns the panels' state lines right after. */
    static List<String> call(String... ids) {
        select(ids);
        return onEdt(() -> {
            Program.button(GlobalVars.Main, "Вызов в диспетчерскую").doClick();
            return Arrays.stream(ids).map(id -> state(ROOM, id)).toList();
        });
    }

    /** On the Swing thread (inside waitFor). */
    static String mic(String id) {
        return ((ImageIcon) ((JLabel) panel(ROOM, id).getComponent(0)).getIcon()).getDescription();
    }

    static Color nameColor(String id) {
        return panel(ROOM, id).getComponent(1).getForeground();
    }

    @Test
    void panelsFollowTheServer() throws Exception {
        Program.start("201", "202", "203");
        fs.command("reject 203");
        assertEquals(List.of("Соединение...", "Соединение..."), call("201", "203"));
        waitFor("203 rejected", () -> "Вызов отклонен".equals(state(ROOM, "203")) && panel(ROOM, "203").getRejected());
        waitFor("201 connected, time counting", () -> panel(ROOM, "201").getConnected()
                && state(ROOM, "201").matches("00:00:0[1-9]"));

        assertEquals(List.of("Соединение..."), call("203")); // calling a rejected member again
        waitFor("203 rejected again", () -> "Вызов отклонен".equals(state(ROOM, "203")));

        int id = panel(ROOM, "201").getMemberID();
        FS_commands.mute(user("201"), ROOM);
        assertTrue(got("api conference 0 mute " + id));
        waitFor("mic off shown", () -> mic("201").endsWith("mic_off_32.png"));
        FS_commands.unmute(user("201"), ROOM);
        waitFor("mic on shown", () -> mic("201").endsWith("mic_on_32.png"));

        fs.command("talk 201");
        waitFor("201 talking in green", () -> user("201").getStatus() == Header.TALKING
                && new Color(0, 128, 0).equals(nameColor("201")));
        fs.command("silent 201");
        waitFor("201 silent", () -> user("201").getStatus() == Header.ON_PHONE && !new Color(0, 128, 0).equals(nameColor("201")));

        fs.command("hangup 201");
        waitFor("201's panel gone", () -> panel(ROOM, "201") == null);
        assertNull(onEdt(() -> Program.find(ROOM.getPanel(), JLabel.class, l -> "Смирнов Алексей".equals(l.getText()))));
        assertTrue(fs.members("0").isEmpty());
    }
}
