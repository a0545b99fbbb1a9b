/*
 * Reads an exported subscriber database file into a list of UserSpec records. Parsing runs
 * entirely inside the constructor, so the list is complete once the object exists. Each user
 * element starts a record from its id, groups, role and allow attributes. Nested param or variable
 * elements named password, user_context or effective_caller_id_name fill in the matching fields.
 * The record is added to the list when its user tag closes.
 */
package sip.xml;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Чтение файла базы абонентов (*.mcd), записанного при экспорте
 */
public class UserXMLHandler extends DefaultHandler {

    public static class UserSpec {

        /**
         * Any attribute or parameter missing from the file leaves its field null.
         */
        private String login, name, pass, groups, type, allows, context;

        public String getLogin() { return login; }
        public String getName() { return name; }
        public String getPass() { return pass; }
        public String getGroups() { return groups; }
        public String getType() { return type; }
        public String getAllows() { return allows; }
        public String getContext() { return context; }
    }

    private final List<UserSpec> list = new ArrayList<>();
    private UserSpec U = null;

    public UserXMLHandler(String path) throws IOException, ParserConfigurationException, SAXException {
        SAXParserFactory f = SAXParserFactory.newInstance();
        // With this feature set, a file containing a DOCTYPE declaration fails with a
        // SAXException. A parser that does not recognise the feature makes setFeature throw before
        // any parsing starts.
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.newSAXParser().parse(new File(path), this);
    }

    public List<UserSpec> getList() {
        return list;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) {
        if (qName.equals("user")) {
            U = new UserSpec();
            U.login = atts.getValue("id");
            U.groups = atts.getValue("groups");
            U.type = atts.getValue("role");
            U.allows = atts.getValue("allow");
        } else if (U != null && (qName.equals("param") || qName.equals("variable"))) {
            // If the same name appears more than once in a user, the later value overwrites the
            // earlier one.
            String name = atts.getValue("name"), value = atts.getValue("value");
            if ("password".equals(name)) {
                U.pass = value;
            } else if ("user_context".equals(name)) {
                U.context = value;
            } else if ("effective_caller_id_name".equals(name)) {
                U.name = value;
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // The null check ignores a closing user tag that has no open record.
        if (qName.equals("user") && U != null) {
            list.add(U);
            U = null;
        }
    }
}
