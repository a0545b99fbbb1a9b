package sip.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sip.client.Program.fs;
import static sip.client.Program.onEdt;
import static sip.client.Program.waitFor;

import components.ChatPanel;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/** Member panels follow the server: connecting, connected, rejected, mic, talking, left (online again). */
class MemberPanelTest {

    static final Conference ROOM = Header.DEF_CONF;

    static ChatPanel panel(String id) {
        // Null when the user has no panel in the room, for instance after hangup.
        return ROOM.getChatPanelByUser(GlobalVars.getUserByAuthName(id));
    }

    /** The panel's state line: "Соединение...", the talk time or "Вызов отклонен". */
    static String state(String id) {
        // Returns null rather than failing once the panel is removed, so `waitFor` conditions can
        // poll across its removal.
        return panel(id) == null ? null : ((JLabel) panel(id).getComponent(2)).getText();
    }

    /** Clicks "call into the room" and returns the panels' state lines right after. */
    static List<String> call(String... ids) {
        Ui.select(ids);
        return onEdt(() -> {
            Program.button(GlobalVars.Main, "Вызов в диспетчерскую").doClick();
            return Arrays.stream(ids).map(MemberPanelTest::state).toList();
        });
    }

    /** On the Swing thread (inside waitFor). */
    static String mic(String id) {
        return ((ImageIcon) ((JLabel) panel(id).getComponent(0)).getIcon()).getDescription();
    }

    static Color nameColor(String id) {
        return panel(id).getComponent(1).getForeground();
    }

    @Test
    void panelsFollowTheServer() throws Exception {
        Program.start("201", "202", "203");
        User u201 = GlobalVars.getUserByAuthName("201"), u202 = GlobalVars.getUserByAuthName("202");
        fs.command("reject 203");
        assertEquals(List.of("Соединение...", "Соединение...", "Соединение..."), call("201", "202", "203"));
        // Both the text and the panel's rejected flag must change.
        waitFor("203 rejected", () -> "Вызов отклонен".equals(state("203")) && panel("203").getRejected());
        // The pattern accepts 1 to 9 seconds, which shows the counter has started but has not yet
        // reached ten.
        waitFor("201 connected, time counting", () -> panel("201").getConnected() && state("201").matches("00:00:0[1-9]"));

        // Calling a rejected member again shows connecting once more, then the rejection again.
        assertEquals(List.of("Соединение..."), call("203")); // calling a rejected member again
        waitFor("203 rejected again", () -> "Вызов отклонен".equals(state("203")));

        // muted and unmuted on the server by someone else
        GlobalVars.client.send("conference", "0 mute " + panel("201").getMemberID());
        waitFor("mic off shown", () -> u201.getMic() == Header.MIC_OFF && mic("201").endsWith("mic_off_32.png"));
        GlobalVars.client.send("conference", "0 unmute " + panel("201").getMemberID());
        waitFor("mic on shown", () -> u201.getMic() == Header.MIC_ON && mic("201").endsWith("mic_on_32.png"));

        fs.command("talk 201");
        // Talking is shown by the exact colour 0,128,0; after silence the name must have some
        // other colour and the status `ON_PHONE`.
        waitFor("201 talking in green", () -> u201.getStatus() == Header.TALKING && new Color(0, 128, 0).equals(nameColor("201")));
        fs.command("silent 201");
        waitFor("201 silent", () -> u201.getStatus() == Header.ON_PHONE && !new Color(0, 128, 0).equals(nameColor("201")));

        // 202 goes offline while still in the call; after his hangup he must stay `OFFLINE`,
        // unlike 201, who returns to `ONLINE`.
        fs.command("offline 202"); // his phone goes offline during the call
        waitFor("202 offline", () -> u202.getStatus() == Header.OFFLINE);
        fs.command("hangup 202");
        fs.command("hangup 201");
        waitFor("201's panel gone, 201 online again", () -> panel("201") == null && u201.getStatus() == Header.ONLINE);
        // Looks in the room's panel for a label still carrying 201's display name; none may
        // remain.
        assertNull(onEdt(() -> Program.find(ROOM.getPanel(), JLabel.class, l -> "Смирнов Алексей".equals(l.getText()))));
        assertNull(panel("202"));
        assertEquals(Header.OFFLINE, u202.getStatus(), "offline stays offline");
        assertTrue(fs.members("0").isEmpty());
    }
}
