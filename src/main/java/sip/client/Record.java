/*
 * Holds one call or conference recording: its name, display title, start and end times, a record
 * flag, and the conference details parsed from XML. The constructor reads the time strings as
 * wall-clock times in SQL_TZ and builds the title from the name. When the XML is not empty,
 * setInfo parses it twice with SAX, once for the conference and once for its members, and attaches
 * the members to the conference. peerToPeerRecord builds the same structure by hand for a
 * two-party call. getRecordPath and getMemberList read conf_info, which stays null when no XML was
 * given.
 */
package sip.client;

import components.Translite;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.FilenameUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import sip.xml.ConfXMLHandler;
import sip.xml.Member;
import sip.xml.MemberXMLHandler;

/**
 * Shares its constants with the rest of the client, such as SQL_TZ and DEF_CONF_NAME, by
 * implementing Header.
 */
public class Record implements Header {
	private int id;
	private String title;
	private String name;
	private int has_record;
	private String info;
	private Date start;
	private Date end;
	private sip.xml.Conference conf_info;
	
	public sip.xml.Conference getConference() {
		return conf_info;
	}
	
	public Date getStartTime() {
		return start;
	}
        public void setStartTime(Date t) {
            start = t;
        }
	public Date getEndTime() {
		return end;
	}
        public void setEndTime(Date t) {
            end = t;
        }
	/**
	 * Returns milliseconds, so it needs both times to be set.
	 */
	public long getDuration() {
		return end.getTime() - start.getTime();
	}
	
	/**
	 * Minutes do not wrap at an hour: 125000 ms gives "02:05", and 3725000 ms gives "62:05".
	 */
	public String getDurationString() {
		long time = getDuration();
		long min = time / 60000;
		long sec = time / 1000 % 60;
		return (min > 9 ? "" : "0") + min + ":" + (sec > 9 ? "" : "0") + sec;
	}
        
	public String getTitle() {
		return title;
	}
	/**
	 * The start time is formatted in the JVM's default time zone, while the constructor parsed it
	 * in SQL_TZ, so the two can show different hours.
	 */
	public String getNameForLabel() {
		return title + "_" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(getStartTime());
	}
	public void setTitle(String s) {
		title = s;
	}
	
	/**
	 * Same stamp as getNameForLabel, but built from the raw name instead of the title.
	 */
	public String getRecordFileName() {
		return name + "_" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(getStartTime());
	}
	public String getRecordPath() {
		return conf_info.getPath();
	}
	public String getName() {
		return name;
	}
	public void setName(String s) {
		name = s;
	}
	public boolean has_record() {
		return has_record == 1;
	}
	public String getInfo() {
		return info;
	}
	/**
	 * The same parser runs twice in sequence. Each pass needs a fresh StringReader because the
	 * first parse uses up the input. A parse error is only printed, so conf_info may be left
	 * without members.
	 */
	public void setInfo(String text) {
		info = text;
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		try {
			// Запрет DOCTYPE защищает от внешних сущностей
			saxParserFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			SAXParser saxParser = saxParserFactory.newSAXParser();
			ConfXMLHandler ConfHandler = new ConfXMLHandler();
			MemberXMLHandler MemberHandler = new MemberXMLHandler();

			InputSource is = new InputSource(new StringReader(text));
			saxParser.parse(is, ConfHandler);
			
			conf_info = ConfHandler.getConf();
	
			is = new InputSource(new StringReader(text));
			saxParser.parse(is, MemberHandler);
			
			conf_info.setMembers(MemberHandler.getList());

		} catch (ParserConfigurationException | SAXException | IOException e) {
			e.printStackTrace();
		}
	}
	public ArrayList<String> getMemberList() {
		ArrayList<String> list = new ArrayList<>();
		try {
			// The HashSet drops members it sees as equal and makes the result order unspecified.
			// If conf_info is null, the exception is caught and an empty list is returned.
			Set<Member> unique = new HashSet<>(conf_info.getMembers());
			for (Member m : unique) {
				// тип 1 — узел записи, а не участник
				if (m.getType() != 1)
					list.add(m.getCaller_id_number());
			}
		} catch (Exception e) {
			System.err.println("Что-то при парсинге записи " + getNameForLabel() + " пошло не так...");
		}
		return list;
	}
	
	/**
	 * The text must match "yyyy-MM-dd HH:mm:ss". If parsing fails, the current time is returned
	 * instead.
	 */
	private Date convertTimezone(String time, String tz) {
		SimpleDateFormat LocalDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		LocalDateFormat.setTimeZone(TimeZone.getTimeZone(tz));
		Date res = new Date();

		try {
			res = LocalDateFormat.parse(time);
		} catch (Exception e) {
		}
		return res;
	}
	
	public Record(int index, String name, int has_rec, String start, String end, String xml) {
		this.id = index;
		this.name = name;
		// The name "0" marks the default conference and gets DEF_CONF_NAME; any other name is
		// transliterated.
		if (name.equals("0")) {
			title = DEF_CONF_NAME;
		} else {
			title = Translite.trans(name, true);
		}
		has_record = has_rec;
		this.start = convertTimezone(start, SQL_TZ);
		this.end = convertTimezone(end, SQL_TZ);
		if (!xml.isEmpty())
			setInfo(xml);
	}
	
	/**
	 * The record name has its file extension removed, but the record node keeps the full file name
	 * as its path. The title set by the constructor is replaced with "caller -> callee".
	 */
	public static Record peerToPeerRecord(int index, String name, String starttime, String endtime, String caller, String callee) {
            String nameWithOutExt = FilenameUtils.removeExtension(name);
            Record r = new Record(index, nameWithOutExt, 1, starttime, endtime, "");
            r.setTitle(caller + " -> " + callee);

            sip.xml.Conference conf = new sip.xml.Conference();
            Timestamp start = new Timestamp(r.getStartTime().getTime());
            Timestamp end = new Timestamp(r.getEndTime().getTime());
            conf.setEndTime(end);
            conf.setStartTime(start);

            Member m1 = new Member();
            m1.setType(0);
            m1.setJoinTime(start);
            m1.setLeaveTime(end);
            m1.setCaller_id_number(caller);

            Member m2 = new Member();
            m2.setType(0);
            m2.setJoinTime(start);
            m2.setLeaveTime(end);
            m2.setCaller_id_number(callee);

            // Type 1 is skipped by getMemberList, so only the caller and callee are listed.
            Member record_node = new Member();
            record_node.setType(1);
            record_node.setPath(name);

            ArrayList<Member> mList = new ArrayList<>();
            mList.add(m1);
            mList.add(m2);
            mList.add(record_node);

            conf.setMembers(mList);
            r.conf_info = conf;

            return r;
	}
	
}
