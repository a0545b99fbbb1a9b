/*
 * SAX handler that reads a conference record and stores the conference's own start and end times.
 * It collects each element's text as it arrives. On end_time and start_time it converts that text
 * from epoch seconds. Times nested inside the members element are skipped because they belong to
 * participants.
 */
package sip.xml;

import java.sql.Timestamp;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Разбор CDR конференции: время начала и конца
 */
public class ConfXMLHandler extends DefaultHandler {

    private final Conference conf = new Conference();
    private final StringBuilder text = new StringBuilder();
    /**
     * Set true while parsing inside members, so that members' start_time and end_time do not
     * overwrite the conference's times.
     */
    private boolean inMembers = false;

    public Conference getConf() {
        return conf;
    }

    //Время в секундах от начала эпохи
    static Timestamp toTime(String s) {
        try {
            long sec = Long.parseLong(s.trim());
            // Seconds are scaled to milliseconds. For example, 1000 gives a Timestamp at 1000000
            // ms. Zero, negative or non-numeric text gives null.
            return sec > 0 ? new Timestamp(sec * 1000) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) {
        // Clearing on every start tag means the text buffer holds only what follows the most
        // recent opening tag.
        text.setLength(0);
        if (qName.equals("members")) {
            inMembers = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equals("members")) {
            inMembers = false;
        } else if (!inMembers) {
            switch (qName) {
                case "start_time":
                    conf.setStartTime(toTime(text.toString()));
                    break;
                case "end_time":
                    conf.setEndTime(toTime(text.toString()));
                    break;
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }
}
