/*
 * Builds `Record` objects from database-style rows and checks what they derive. `cdr` writes a
 * conference CDR in XML: each member triple becomes a caller with join and leave times offset from
 * start, plus an optional recording node. `Record` turns it into a title, start time, duration,
 * record path and unique member list. It also builds a conference that answers who was present at
 * a given offset. A row with empty XML yields no members and no conference. A one-to-one recording
 * has both sides for its whole span.
 */
package sip.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Rules of a record from the database (conference CDR or one-to-one recording). */
class RecordTest {

    /** A FreeSWITCH conference CDR: members as number, join and leave seconds from start; "junit" marks test rows. */
    static String cdr(long start, long end, String path, Object... m) {
        // Times are UNIX seconds; the hostname `junit` is the tag `RecordingsTest` uses to delete
        // exactly these rows.
        StringBuilder sb = new StringBuilder("<cdr><conference><name>c</name><hostname>junit</hostname><start_time type=\"UNIX-epoch\">")
                .append(start).append("</start_time><end_time type=\"UNIX-epoch\">").append(end).append("</end_time><members>");
        // `m` is read three at a time: number, join offset and leave offset in seconds, the
        // offsets passed as `Integer` for the casts. A number may repeat to model leaving and
        // joining again.
        for (int i = 0; i < m.length; i += 3) {
            sb.append("<member type=\"caller\"><join_time type=\"UNIX-epoch\">").append(start + (int) m[i + 1])
                    .append("</join_time><leave_time type=\"UNIX-epoch\">").append(start + (int) m[i + 2])
                    .append("</leave_time><caller_profile><username>").append(m[i]).append("</username><caller_id_number>")
                    .append(m[i]).append("</caller_id_number><destination_number>0</destination_number>")
                    .append("<originator><originator_caller_profile><caller_id_number>999</caller_id_number>")
                    .append("</originator_caller_profile></originator></caller_profile></member>");
        }
        // A null path omits the recording node, giving a CDR without a recording.
        if (path != null) {
            sb.append("<member type=\"recording_node\"><record_path>").append(path).append("</record_path><join_time>")
                    .append(start).append("</join_time><leave_time>").append(end).append("</leave_time></member>");
        }
        return sb.append("</members><rejected></rejected></conference></cdr>").toString();
    }

    static List<String> sorted(List<String> l) {
        Collections.sort(l);
        return l;
    }

    @Test
    void conferenceCdrGivesTimesMembersRecordPathAndWhoWasThere() {
        long t = 1_700_000_000L; // 2023-11-15 01:13:20 GMT+3
        // Room 0 lasting 100 s: 101 stays from 0 to 100, and 201 is in from 10 to 50 and again
        // from 60 to 100.
        Record r = new Record(1, "0", 1, "2023-11-15 01:13:20", "2023-11-15 01:15:00",
                cdr(t, t + 100, "/rec/0_a.wav", "101", 0, 100, "201", 10, 50, "201", 60, 100));
        assertEquals("Диспетчерская", r.getTitle());
        // The start is the CDR's start_time: t seconds times 1000 gives milliseconds.
        assertEquals(t * 1000, r.getStartTime().getTime());
        // 100 seconds prints as minutes and seconds, 01:40.
        assertEquals("01:40", r.getDurationString());
        assertEquals("/rec/0_a.wav", r.getRecordPath());
        // 201's two entries give one name, and the recording node is not counted as a member.
        assertEquals(List.of("101", "201"), sorted(r.getMemberList()), "unique, recording node left out");
        // `getMemberInfo` takes milliseconds from start: at 5000 only 101 is in, while at 10000
        // 201's join time has been reached and he is listed.
        assertEquals("<html>Участники: 101</html>", r.getConference().getMemberInfo(5000));
        assertEquals("<html>Участники: 101, 201</html>", r.getConference().getMemberInfo(10000));
        // At 50000, 201's leave time, he is no longer listed; at 70000 his second stay is under
        // way.
        assertEquals("<html>Участники: 101</html>", r.getConference().getMemberInfo(50000), "201 has left");
        assertEquals("<html>Участники: 101, 201</html>", r.getConference().getMemberInfo(70000), "201 came back");

        // The conference column holds a Latin name; the title turns it back to the Cyrillic form
        // checked next.
        Record empty = new Record(2, "Vyyzov_Okhrana", 0, "2023-11-15 01:13:20", "2023-11-15 01:15:00", "");
        assertEquals("Вызов_Охрана", empty.getTitle());
        assertTrue(empty.getMemberList().isEmpty(), "a row without CDR has no members");
        assertNull(empty.getConference());
    }

    @Test
    void peerToPeerRecordHasBothSidesForItsWholeTime() {
        // The 30 seconds between the two time strings give 00:30; the title joins caller and
        // callee with an arrow.
        Record r = Record.peerToPeerRecord(3, "201_202.wav", "2023-11-15 01:13:20", "2023-11-15 01:13:50", "201", "202");
        assertEquals("201 -> 202", r.getTitle());
        assertEquals("201_202.wav", r.getRecordPath());
        assertTrue(r.has_record());
        assertEquals("00:30", r.getDurationString());
        assertEquals(List.of("201", "202"), sorted(r.getMemberList()));
        // 29000 ms is still inside the 30 s recording, so both sides are present.
        assertEquals("<html>Участники: 201, 202</html>", r.getConference().getMemberInfo(29000));
    }
}
