/*
 * SAX handler that builds one Member per member element of a conference record. Each member's type
 * comes from its attribute, and its times, caller number and record path come from child elements.
 * The Member is added to the list when its closing tag is reached. Elements outside any member are
 * ignored.
 */
package sip.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Разбор участников из CDR конференции
 */
public class MemberXMLHandler extends DefaultHandler {

    private final ArrayList<Member> list = new ArrayList<>();
    private final StringBuilder text = new StringBuilder();
    private Member m = null;

    public ArrayList<Member> getList() {
        return list;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) {
        text.setLength(0);
        if (qName.equals("member")) {
            m = new Member();
            // Type is 1 only for the recording_node type attribute; any other value, or a missing
            // attribute, gives 0.
            m.setType("recording_node".equals(atts.getValue("type")) ? 1 : 0);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // With no member open, closing tags outside a member are ignored.
        if (m == null) {
            return;
        }
        String s = text.toString().trim();
        switch (qName) {
            case "member":
                list.add(m);
                m = null;
                break;
            case "join_time":
                m.setJoinTime(ConfXMLHandler.toTime(s));
                break;
            case "leave_time":
                m.setLeaveTime(ConfXMLHandler.toTime(s));
                break;
            case "caller_id_number": //первый номер - из caller_profile участника
                // Only the first caller_id_number inside a member is kept. Later ones in the same
                // member are skipped.
                if (m.getCaller_id_number() == null) {
                    m.setCaller_id_number(s);
                }
                break;
            case "record_path":
                // The trimmed text is stored as the path as-is; an empty element stores an empty
                // string.
                m.setPath(s);
                break;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }
}
