/*
 * Holds a conference's start time and member records. It returns the first recording member's file
 * path and, for an offset into that recording, the subscribers present at that moment as one HTML
 * line.
 */
package sip.xml;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Сведения о конференции из CDR FreeSWITCH
 */
public class Conference {

    private Timestamp start, end;
    private List<Member> members = new ArrayList<>();

    public void setStartTime(Timestamp t) { start = t; }
    public void setEndTime(Timestamp t) { end = t; }
    public List<Member> getMembers() { return members; }
    public void setMembers(List<Member> list) { members = list; }

    //Путь к файлу записи (узел записи - тип 1)
    public String getPath() {
        // Returns the first type-1 member's path, or null when there is none, including for an
        // empty list.
        for (Member m : members) {
            if (m.getType() == 1) {
                return m.getPath();
            }
        }
        return null;
    }

    //Кто был в конференции через ms миллисекунд от начала записи
    public String getMemberInfo(long ms) {
        if (start == null) {
            return "";
        }
        long t = start.getTime() + ms;
        for (Member m : members) {
            // There is no break, so with several type-1 members the last one with a join time sets
            // t; e.g. join 10:00:05 and ms 3000 give t 10:00:08.
            if (m.getType() == 1 && m.getJoinTime() != null) {
                t = m.getJoinTime().getTime() + ms;
            }
        }
        // A LinkedHashSet drops repeated numbers and keeps list order; when no one matches, the
        // result is the label alone.
        Set<String> list = new LinkedHashSet<>();
        for (Member m : members) {
            if (m.getType() == 0 && m.inTime(t)) {
                list.add(m.getCaller_id_number());
            }
        }
        return "<html>Участники: " + String.join(", ", list) + "</html>";
    }
}
