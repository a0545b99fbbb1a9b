/*
 * Holds one conference participant's record from the call log (type, join and leave times, caller
 * number and path) and tells whether it was present at a given moment.
 */
package sip.xml;

import java.sql.Timestamp;
import java.util.Objects;

/**
 * Участник конференции из CDR (тип 0 - абонент, тип 1 - узел записи)
 */
public class Member {

    private int type;
    private Timestamp join, leave;
    private String caller_id_number;
    private String path;

    public int getType() { return type; }
    public void setType(int t) { type = t; }
    public void setJoinTime(Timestamp t) { join = t; }
    Timestamp getJoinTime() { return join; }
    public void setLeaveTime(Timestamp t) { leave = t; }
    public String getCaller_id_number() { return caller_id_number; }
    public void setCaller_id_number(String s) { caller_id_number = s; }
    public String getPath() { return path; }
    public void setPath(String s) { path = s; }

    //Был ли участник в конференции в момент t
    boolean inTime(long t) {
        // Join is inclusive and leave exclusive, so join 5000 and leave 8000 cover 5000 but not
        // 8000; with no join time the member is never present, and with no leave time it is still
        // present.
        return join != null && join.getTime() <= t && (leave == null || t < leave.getTime());
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only the caller number, so records of the same number with
        // different type or times count as equal.
        return o instanceof Member && Objects.equals(caller_id_number, ((Member) o).caller_id_number);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(caller_id_number);
    }
}
