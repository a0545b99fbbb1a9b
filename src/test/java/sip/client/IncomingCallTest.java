/*
 * Has the server place calls from phones to 101's softphone and handles them through the popup.
 * Answering shows the call panel with the caller's name and a running timer, the hang-up button
 * ends the call, and rejecting a second call fails it at the server. The server's call objects are
 * read by field to check answered, ended and result.
 */
package sip.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import components.InCallWindow;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

import org.junit.jupiter.api.Test;

/** A phone calls the dispatcher's softphone: incoming call window, answer, call panel, hang-up, reject. */
class IncomingCallTest {

    /** The incoming call window showing the caller's name. */
    static InCallWindow window(String name) {
        for (JWindow w : GlobalVars.PopupList) {
            // Only a showing InCallWindow with a label exactly equal to the name counts, and null
            // is returned when none does.
            if (w instanceof InCallWindow && w.isShowing() && Program.find(w, JLabel.class, l -> name.equals(l.getText())) != null) {
                return (InCallWindow) w;
            }
        }
        return null;
    }

    /** The stand-in's SIP call from the phone to 101, while it rings. */
    static Object call(String from) {
        Program.fs.command("call " + from + " 101");
        List<?> calls = Ui.field(Program.fs, "calls");
        // The newest call is the last in the server's list, so this expects no other call to start
        // in between.
        return calls.get(calls.size() - 1);
    }

    @Test
    void answerThenHangUpAndReject() throws Exception {
        Program.start("201", "202");
        Object call = call("201");
        Program.waitFor("incoming call window", () -> window("Смирнов Алексей") != null);
        InCallWindow w = window("Смирнов Алексей");
        Ui.press(Program.button(w, "Ответить"));
        Program.waitFor("answered", () -> (boolean) Ui.field(call, "answered"));
        // The window must both hide and leave GlobalVars.PopupList.
        Program.waitFor("window gone", () -> !w.isShowing() && !GlobalVars.PopupList.contains(w));
        assertTrue(((JPanel) Ui.main("CallPanel")).isVisible());
        assertEquals("Смирнов Алексей", ((JLabel) Ui.main("NameLabel")).getText());
        JLabel time = Ui.main("TimeLabel");
        Program.waitFor("call timer", () -> time.getText().equals("00:00:01"));

        Ui.press(Ui.main("RejectCallBtn"));
        Program.waitFor("BYE at the stand-in", () -> (boolean) Ui.field(call, "ended"));
        // The call ended but byeSent is false, so the server sent no BYE and the softphone ended
        // the call.
        assertFalse((boolean) Ui.field(call, "byeSent"), "ended by the softphone's BYE");
        assertFalse(((JPanel) Ui.main("CallPanel")).isVisible());

        Object call2 = call("202");
        Program.waitFor("second call window", () -> window("Кузнецова Мария") != null);
        InCallWindow w2 = window("Кузнецова Мария");
        Ui.press(Program.button(w2, "Отклонить"));
        Program.waitFor("rejected", () -> ((CompletableFuture<?>) Ui.field(call2, "result")).isDone());
        // A rejected call completes the server's result with this error text and never sets
        // answered.
        assertEquals("-ERR CALL_REJECTED", ((CompletableFuture<?>) Ui.field(call2, "result")).getNow(null), "486");
        assertFalse((boolean) Ui.field(call2, "answered"));
        Program.waitFor("window gone", () -> !w2.isShowing() && !GlobalVars.PopupList.contains(w2));
        assertFalse(((JPanel) Ui.main("CallPanel")).isVisible());
    }
}
