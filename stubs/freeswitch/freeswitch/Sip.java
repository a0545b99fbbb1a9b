/*
 * Part of the FreeSWITCH stand-in (not FreeSWITCH): SIP over UDP. A registrar with MD5 digest authentication for
 * the directory's users, and the server side of calls to SIP softphones (INVITE, ACK, CANCEL, BYE).
 */
package freeswitch;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Sip {

    /** A parsed SIP message; header names are lower case, compact forms expanded. */
    static final class Msg {
        final String first;
        final List<String[]> h = new ArrayList<>();

        Msg(String s) {
            int b = s.indexOf("\r\n\r\n");
            String[] lines = (b < 0 ? s : s.substring(0, b)).split("\r?\n");
            first = lines[0].trim();
            for (int i = 1; i < lines.length; i++) {
                int c = lines[i].indexOf(':');
                if (c > 0) {
                    String n = lines[i].substring(0, c).trim().toLowerCase();
                    int k = "vftimlc".indexOf(n);
                    if (n.length() == 1 && k >= 0) {
                        n = new String[]{"via", "from", "to", "call-id", "contact", "content-length", "content-type"}[k];
                    }
                    h.add(new String[]{n, lines[i].substring(c + 1).trim()});
                }
            }
        }

        String get(String n) {
            for (String[] x : h) {
                if (x[0].equals(n)) {
                    return x[1];
                }
            }
            return null;
        }
    }

    final FreeSwitchStandIn fs;
    final DatagramSocket sock;
    final Map<String, FreeSwitchStandIn.Call> dialogs = new HashMap<>();
    final Set<String> nonces = new HashSet<>();

    Sip(FreeSwitchStandIn fs, DatagramSocket sock) {
        this.fs = fs;
        this.sock = sock;
        FreeSwitchStandIn.daemon("sip", () -> {
            byte[] buf = new byte[65535];
            while (!sock.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    sock.receive(p);
                    handle(new Msg(new String(p.getData(), 0, p.getLength(), UTF_8)), (InetSocketAddress) p.getSocketAddress());
                } catch (IOException e) {
                    if (!sock.isClosed()) {
                        FreeSwitchStandIn.log("SIP: " + e);
                    }
                } catch (RuntimeException e) {
                    FreeSwitchStandIn.log("SIP: bad message: " + e);
                }
            }
        });
    }

    static String uri(String v) {
        int a = v.indexOf('<');
        if (a >= 0) {
            return v.substring(a + 1, v.indexOf('>', a));
        }
        int s = v.indexOf(';');
        return (s < 0 ? v : v.substring(0, s)).trim();
    }

    static String user(String v) {
        String u = uri(v);
        int c = u.indexOf(':'), at = u.indexOf('@');
        return at < 0 ? null : u.substring(c + 1, at);
    }

    static String param(String v, String name) {
        Matcher m = Pattern.compile(";\\s*" + name + "=([^;,\\s]+)").matcher(v.substring(Math.max(0, v.indexOf('>'))));
        return m.find() ? m.group(1) : null;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void send(String s, InetSocketAddress to) {
        byte[] b = s.getBytes(UTF_8);
        try {
            sock.send(new DatagramPacket(b, b.length, to));
        } catch (IOException e) {
            FreeSwitchStandIn.log("SIP send: " + e);
        }
    }

    void handle(Msg m, InetSocketAddress src) {
        synchronized (fs) {
            if (m.first.startsWith("SIP/")) {
                response(m);
                return;
            }
            String method = m.first.split(" ")[0];
            switch (method) {
                case "REGISTER":
                    register(m, src);
                    break;
                case "BYE": {
                    reply(m, src, 200, "OK");
                    FreeSwitchStandIn.Call c = dialogs.get(m.get("call-id"));
                    if (c != null) {
                        fs.end(c, false, c.answered ? "NORMAL_CLEARING" : "CALL_REJECTED");
                    }
                    break;
                }
                case "ACK":
                    break;
                default:
                    // Every method other than REGISTER, BYE and ACK, including OPTIONS, INVITE and
                    // CANCEL, is answered with 501 here, whereas FreeSWITCH answers OPTIONS with
                    // 200 OK.
                    reply(m, src, 501, "Not Implemented");
            }
        }
    }

    void reply(Msg m, InetSocketAddress src, int code, String reason, String... extra) {
        StringBuilder sb = new StringBuilder("SIP/2.0 " + code + " " + reason + "\r\n");
        for (String[] x : m.h) {
            if (x[0].equals("via")) {
                sb.append("Via: ").append(x[1]).append("\r\n");
            }
        }
        String to = m.get("to");
        if (to != null && !to.contains(";tag=")) {
            to += ";tag=" + FreeSwitchStandIn.rand();
        }
        sb.append("From: ").append(m.get("from")).append("\r\nTo: ").append(to).append("\r\nCall-ID: ").append(m.get("call-id"))
                .append("\r\nCSeq: ").append(m.get("cseq")).append("\r\n");
        for (String e : extra) {
            sb.append(e).append("\r\n");
        }
        // The Server header carries a fixed string here, while FreeSWITCH identifies itself with
        // its own mod_sofia name and version.
        send(sb.append("Server: FreeSWITCH stand-in\r\nContent-Length: 0\r\n\r\n").toString(), src);
    }

    void register(Msg m, InetSocketAddress src) {
        String id = user(m.get("to"));
        if (id == null || !fs.users.containsKey(id)) {
            reply(m, src, 404, "Not Found");
            return;
        }
        Map<String, String> d = new HashMap<>();
        String auth = m.get("authorization");
        if (auth != null) {
            Matcher x = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^\\s,]+))").matcher(auth);
            while (x.find()) {
                d.put(x.group(1).toLowerCase(), x.group(2) != null ? x.group(2) : x.group(3));
            }
        }
        String nonce = d.get("nonce");
        if (nonce == null || !nonces.contains(nonce)) {
            if (nonces.size() > 1000) {
                nonces.clear();
            }
            String n = FreeSwitchStandIn.rand() + FreeSwitchStandIn.rand();
            nonces.add(n);
            // This challenge offers no qop, so clients answer with the plain digest response that
            // omits nc and cnonce; FreeSWITCH's challenge offers qop="auth".
            reply(m, src, 401, "Unauthorized", "WWW-Authenticate: Digest realm=\"" + fs.domain + "\", nonce=\"" + n + "\", algorithm=MD5");
            return;
        }
        String ha1 = md5(id + ":" + fs.domain + ":" + fs.users.get(id).get("param/password"));
        String ha2 = md5(m.first.split(" ")[0] + ":" + d.get("uri"));
        String qop = d.get("qop");
        String ok = md5(ha1 + ":" + nonce + ":" + (qop == null ? "" : d.get("nc") + ":" + d.get("cnonce") + ":" + qop + ":") + ha2);
        if (!id.equals(d.get("username")) || !ok.equalsIgnoreCase(d.get("response"))) {
            reply(m, src, 403, "Forbidden");
            FreeSwitchStandIn.log("SIP REGISTER " + id + ": wrong password");
            return;
        }
        String contact = m.get("contact");
        int exp = 3600;
        try {
            String e = contact == null ? null : param(contact, "expires");
            exp = Integer.parseInt(e != null ? e : m.get("expires") != null ? m.get("expires") : "3600");
        } catch (NumberFormatException e) {
        }
        FreeSwitchStandIn.Reg old = fs.regs.get(id);
        if (contact == null) {
            reply(m, src, 200, "OK");
        } else if (exp == 0 || contact.trim().equals("*")) {
            reply(m, src, 200, "OK");
            if (old != null) {
                fs.regs.remove(id);
                fs.regEvent("sofia::unregister", old, 0);
            }
        } else {
            FreeSwitchStandIn.Reg r = new FreeSwitchStandIn.Reg();
            r.user = id;
            r.contact = uri(contact);
            r.callId = m.get("call-id");
            r.src = src;
            r.ua = m.get("user-agent");
            r.until = System.currentTimeMillis() + exp * 1000L + 5000;
            fs.regs.put(id, r);
            reply(m, src, 200, "OK", "Contact: <" + r.contact + ">;expires=" + exp, "Expires: " + exp);
            fs.regEvent("sofia::register", r, exp);
        }
    }

    void request(FreeSwitchStandIn.Call c, String method, String ruri, String branch, String to, int cseq, String body) {
        String a = fs.address + ":" + sock.getLocalPort();
        byte[] b = body == null ? new byte[0] : body.getBytes(UTF_8);
        send(method + " " + ruri + " SIP/2.0\r\nVia: SIP/2.0/UDP " + a + ";branch=" + branch + ";rport\r\nMax-Forwards: 70\r\n"
                + "From: " + c.from + "\r\nTo: " + to + "\r\nCall-ID: " + c.callId + "\r\nCSeq: " + cseq + " " + method + "\r\n"
                + "Contact: <sip:mod_sofia@" + a + ">\r\nUser-Agent: FreeSWITCH stand-in\r\n"
                + (body == null ? "" : "Content-Type: application/sdp\r\n") + "Content-Length: " + b.length + "\r\n\r\n"
                + (body == null ? "" : body), c.dst);
    }

    void invite(FreeSwitchStandIn.Call c, FreeSwitchStandIn.Reg r) {
        c.sip = true;
        c.callId = FreeSwitchStandIn.rand() + "@" + fs.address;
        c.branch = "z9hG4bK" + FreeSwitchStandIn.rand();
        c.ruri = c.target = r.contact;
        c.dst = r.src;
        String dn = c.cidName.isEmpty() ? "" : "\"" + c.cidName.replace("\"", "") + "\" ";
        c.from = dn + "<sip:" + c.cidNumber + "@" + fs.domain + ">;tag=" + FreeSwitchStandIn.rand();
        c.to = c.toHdr = "<sip:" + c.user + "@" + fs.domain + ">";
        dialogs.put(c.callId, c);
        int port = 16384 + 2 * (dialogs.size() % 8000);
        String sdp = "v=0\r\no=FreeSWITCH 1 1 IN IP4 " + fs.address + "\r\ns=FreeSWITCH\r\nc=IN IP4 " + fs.address
                + "\r\nt=0 0\r\nm=audio " + port + " RTP/AVP 0 8 101\r\na=rtpmap:0 PCMU/8000\r\na=rtpmap:8 PCMA/8000\r\n"
                + "a=rtpmap:101 telephone-event/8000\r\na=fmtp:101 0-16\r\na=ptime:20\r\na=sendrecv\r\n";
        request(c, "INVITE", c.ruri, c.branch, c.to, 1, sdp);
        FreeSwitchStandIn.log("SIP INVITE to " + c.user + " at " + c.dst);
    }

    void cancel(FreeSwitchStandIn.Call c) {
        request(c, "CANCEL", c.ruri, c.branch, c.to, 1, null);
    }

    void bye(FreeSwitchStandIn.Call c) {
        if (!c.byeSent) {
            c.byeSent = true;
            request(c, "BYE", c.target, "z9hG4bK" + FreeSwitchStandIn.rand(), c.toHdr, ++c.cseq, null);
        }
    }

    void response(Msg m) {
        FreeSwitchStandIn.Call c = dialogs.get(m.get("call-id"));
        String[] st = m.first.split(" ");
        int code = Integer.parseInt(st[1]);
        if (c == null || code < 200 || !m.get("cseq").endsWith("INVITE")) {
            return;
        }
        if (code < 300) {
            c.toHdr = m.get("to");
            if (m.get("contact") != null) {
                c.target = uri(m.get("contact"));
            }
            request(c, "ACK", c.target, "z9hG4bK" + FreeSwitchStandIn.rand(), c.toHdr, 1, null);
            if (c.ended && !c.answered) {
                bye(c); // answered after it was cancelled
            } else {
                fs.answer(c);
            }
        } else {
            request(c, "ACK", c.ruri, c.branch, m.get("to"), 1, null);
            fs.end(c, false, code == 480 || code == 408 ? "NO_ANSWER" : code == 487 ? "ORIGINATOR_CANCEL" : "CALL_REJECTED");
        }
    }
}
