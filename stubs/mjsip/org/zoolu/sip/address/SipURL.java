// Small replacement of mjSIP's SipURL for this project (own code; mjSIP itself is not served by any registry).
package org.zoolu.sip.address;

/**
 * Keeps only user, host and port; mjSIP's SipURL keeps the ;parameters, but this stub drops them,
 * so "sip:a@h;transport=udp" prints and compares as "sip:a@h".
 */
public class SipURL {

    private String user, host;
    private int port = -1;

    // "sip:user@host:port", "user@host[:port]" or a bare "user"; ";params" are dropped
    public SipURL(String s) {
        s = s.trim();
        if (s.regionMatches(true, 0, "sip:", 0, 4)) {
            s = s.substring(4);
        }
        int i = s.indexOf(';');
        if (i >= 0) {
            s = s.substring(0, i);
        }
        i = s.indexOf('@');
        if (i < 0) {
            user = s;
            return;
        }
        user = s.substring(0, i);
        s = s.substring(i + 1);
        i = s.lastIndexOf(':');
        if (i >= 0 && s.substring(i + 1).matches("\\d+")) {
            port = Integer.parseInt(s.substring(i + 1));
            s = s.substring(0, i);
        }
        host = s;
    }

    public String getUserName() { return user; }
    public String getHost() { return host; }
    public int getPort() { return port; }

    @Override
    public String toString() {
        return "sip:" + (user != null ? user : "") + (user != null && host != null ? "@" : "")
                + (host != null ? host : "") + (port > 0 ? ":" + port : "");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SipURL && toString().equals(o.toString());
    }

    @Override
    public int hashCode() { return toString().hashCode(); }
}
