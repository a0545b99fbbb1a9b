// Small replacement of mjSIP's UserAgent for this project (own code; mjSIP itself is not served by any registry).
// Plain SIP over UDP (RFC 3261 text messages): REGISTER with MD5 digest authentication and refresh, and one
// incoming call at a time (180, 200 with SDP, ACK, BYE, CANCEL). No RTP: media sessions only report start/stop.
package local.ua;

import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import local.media.MediaDesc;
import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.provider.SipStack;

/**
 * This class handles only incoming calls and has no method to place a call, unlike mjSIP's
 * UserAgent, which can also start outgoing calls.
 */
public class UserAgent {

    private static final int IDLE = 0, RINGING = 1, ACCEPTED = 2, UP = 3;
    protected final SipProvider sip_provider;
    protected final UserAgentProfile user_profile;
    protected final UserAgentListener listener;
    // listener calls run here, in order, outside the socket thread and the locks
    private final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "UA-events");
        t.setDaemon(true);
        return t;
    });
    private final BlockingQueue<Msg> regAnswers = new LinkedBlockingQueue<>();
    private final Object regLock = new Object();
    private final String regCallId, regTag = rnd();
    private int regCseq, callCseq;
    private volatile Object loop;
    private volatile boolean registered;
    // the current call
    private int state = IDLE;
    private boolean media;
    private Msg invite;
    private InetSocketAddress inviteSrc;
    private String tag, answer;

    public UserAgent(SipProvider sip_provider, UserAgentProfile user_profile, UserAgentListener listener) {
        this.sip_provider = sip_provider;
        this.user_profile = user_profile;
        this.listener = listener;
        regCallId = rnd() + "@" + sip_provider.getViaAddress();
        Thread t = new Thread(this::receive, "SIP-receive");
        t.setDaemon(true);
        t.start();
    }

    // REGISTER now, then every renew seconds; a new call replaces the previous loop
    public void loopRegister(int expires, int renew, int keepalive) {
        Object me = new Object();
        stopLoop(me);
        Thread t = new Thread(() -> {
            while (loop == me) {
                String res = register(expires);
                if (loop != me) {
                    break;
                }
                if (res.startsWith("2")) {
                    listener.onUaRegistrationSucceeded(this, res);
                } else {
                    listener.onUaRegistrationFailed(this, res);
                }
                synchronized (me) {
                    try {
                        if (loop == me && renew > 0) {
                            me.wait(renew * 1000L);
                        } else {
                            break;
                        }
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }, "SIP-register");
        t.setDaemon(true);
        t.start();
    }

    public void unregister() {
        stopLoop(null);
        if (registered) {
            register(0);
        }
    }

    private void stopLoop(Object next) {
        Object old = loop;
        loop = next;
        if (old != null) {
            synchronized (old) {
                old.notifyAll();
            }
        }
    }

    // one REGISTER transaction (answering one digest challenge); returns the final status or "Timeout"
    private String register(int exp) {
        synchronized (regLock) {
            UserAgentProfile p = user_profile;
            String aor = "<sip:" + p.user + "@" + (p.auth_realm != null ? p.auth_realm : host()) + ">", auth = "";
            for (int i = 0;; i++) {
                String req = head("REGISTER", "sip:" + host(), (p.display_name != null ? "\"" + p.display_name
                        + "\" " : "") + aor + ";tag=" + regTag, aor, regCallId, ++regCseq)
                        + "Contact: " + contact() + "\r\nExpires: " + exp + "\r\n" + auth + tail();
                Msg r = transact(req, regCseq);
                if (r == null) {
                    registered = false;
                    return "Timeout";
                }
                int c = r.code();
                if ((c == 401 || c == 407) && i == 0) {
                    auth = authorization(r, c);
                    continue;
                }
                if (c < 300) {
                    registered = exp > 0;
                }
                return r.first.substring(8);
            }
        }
    }

    // sends, retransmits after 0.5, 1, 2 s, gives up after 4 s
    private Msg transact(String req, int cseq) {
        regAnswers.clear();
        long end = System.currentTimeMillis() + 4000, next = 0, t = 500;
        try {
            for (long now; (now = System.currentTimeMillis()) < end;) {
                if (now >= next) {
                    sip_provider.send(req, sip_provider.getOutbound());
                    next = now + t;
                    t *= 2;
                }
                Msg r = regAnswers.poll(Math.min(next, end) - now, TimeUnit.MILLISECONDS);
                if (r != null && r.cseq() == cseq && r.code() >= 200) {
                    return r;
                }
            }
        } catch (InterruptedException e) {
        }
        return null;
    }

    private String authorization(Msg r, int code) {
        String h = r.get(code == 401 ? "www-authenticate" : "proxy-authenticate");
        if (h == null) {
            return "";
        }
        String realm = param(h, "realm"), nonce = param(h, "nonce"), qop = param(h, "qop"), opaque = param(h, "opaque");
        String uri = "sip:" + host(), ha1 = md5(user_profile.auth_user + ":" + realm + ":" + user_profile.auth_passwd),
                ha2 = md5("REGISTER:" + uri);
        String a = (code == 401 ? "Authorization" : "Proxy-Authorization") + ": Digest username=\""
                + user_profile.auth_user + "\", realm=\"" + realm + "\", nonce=\"" + nonce + "\", uri=\"" + uri
                + "\", response=\"";
        if (qop != null && Arrays.asList(qop.split("\\s*,\\s*")).contains("auth")) {
            String cn = rnd();
            a += md5(ha1 + ":" + nonce + ":00000001:" + cn + ":auth:" + ha2) + "\", qop=auth, nc=00000001, cnonce=\""
                    + cn + "\"";
        } else {
            a += md5(ha1 + ":" + nonce + ":" + ha2) + "\"";
        }
        return a + (opaque != null ? ", opaque=\"" + opaque + "\"" : "") + ", algorithm=MD5\r\n";
    }

    public synchronized void accept(String sdp) {
        if (state == RINGING) {
            answer = sdp != null ? sdp : sdp();
            state = ACCEPTED;
            respond(invite, inviteSrc, "200 OK", answer);
        }
    }

    // rejects a ringing call (486) or ends an accepted one (BYE)
    public synchronized void hangup() {
        if (state == RINGING) {
            respond(invite, inviteSrc, "486 Busy Here", null);
        } else if (state != IDLE) {
            String c = invite.get("contact"), target = uri(c != null ? c : invite.get("from"));
            SipURL u = new SipURL(target);
            InetSocketAddress to = c == null || u.getHost() == null ? inviteSrc
                    : new InetSocketAddress(u.getHost(), u.getPort() > 0 ? u.getPort() : 5060);
            sip_provider.send(head("BYE", target, invite.get("to") + ";tag=" + tag, invite.get("from"),
                    invite.get("call-id"), ++callCseq) + tail(), to);
        }
        endCall();
    }

    public synchronized boolean onCall() {
        return state >= ACCEPTED;
    }

    /**
     * Only the listener event is fired here, always with codec "PCMU", and no audio or RTP stream
     * is opened; mjSIP starts its audio media applications at this point.
     */
    public synchronized void startMediaSessions() {
        if (state >= ACCEPTED) {
            media = true;
            fire(() -> listener.onUaMediaSessionStarted(this, "audio", "PCMU"));
        }
    }

    public synchronized void closeMediaSessions() {
        if (media) {
            media = false;
            fire(() -> listener.onUaMediaSessionStopped(this, "audio"));
        }
    }

    public void printLog(String s) {
        System.out.println("UA: " + s);
    }

    private void endCall() {
        state = IDLE;
        invite = null;
        closeMediaSessions();
    }

    private void fire(Runnable r) {
        events.execute(() -> {
            try {
                r.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    private void receive() {
        DatagramSocket s = sip_provider.getSocket();
        byte[] buf = new byte[65536];
        while (!s.isClosed()) {
            DatagramPacket pk = new DatagramPacket(buf, buf.length);
            try {
                s.receive(pk);
                String text = new String(buf, 0, pk.getLength(), StandardCharsets.UTF_8);
                if (text.isBlank()) {
                    continue;  // keep-alive
                }
                Msg m = new Msg(text);
                if (!m.first.startsWith("SIP/2.0")) {
                    onRequest(m, (InetSocketAddress) pk.getSocketAddress());
                } else if (m.get("cseq").endsWith("REGISTER")) {
                    regAnswers.offer(m);
                }
            } catch (IOException e) {
                return;
            } catch (RuntimeException e) {
                System.err.println("UserAgent: " + e);
            }
        }
    }

    private synchronized void onRequest(Msg r, InetSocketAddress src) {
        boolean same = invite != null && invite.get("call-id").equals(r.get("call-id"));
        switch (r.first.split(" ")[0]) {
            case "INVITE":
                if (same) {  // retransmission or re-INVITE
                    respond(r, src, state == RINGING ? "180 Ringing" : "200 OK", state == RINGING ? null : answer);
                } else if (invite != null) {
                    respond(r, src, "486 Busy Here", null);
                } else {
                    invite = r;
                    inviteSrc = src;
                    tag = rnd();
                    state = RINGING;
                    respond(r, src, "180 Ringing", null);
                    NameAddress callee = naddr(r.get("to")), caller = naddr(r.get("from"));
                    Vector<MediaDesc> md = new Vector<>();
                    for (String l : r.body.split("\r?\n")) {
                        if (l.startsWith("m=")) {
                            md.add(MediaDesc.parseMediaDesc(l.substring(2)));
                        }
                    }
                    fire(() -> listener.onUaIncomingCall(this, callee, caller, md));
                }
                break;
            case "ACK":
                if (same && state == ACCEPTED) {
                    state = UP;
                    startMediaSessions();
                }
                break;
            case "BYE":
                respond(r, src, same ? "200 OK" : "481 Call/Transaction Does Not Exist", null);
                if (same) {
                    endCall();
                    fire(() -> listener.onUaCallClosed(this));
                }
                break;
            case "CANCEL":
                respond(r, src, "200 OK", null);
                if (same && state == RINGING) {
                    respond(invite, inviteSrc, "487 Request Terminated", null);
                    endCall();
                    fire(() -> listener.onUaCallCancelled(this));
                }
                break;
            case "OPTIONS":
                respond(r, src, "200 OK", null);
                break;
            default:
                respond(r, src, "501 Not Implemented", null);
        }
    }

    // a response copies Via, From, To (adding our tag), Call-ID and CSeq of the request
    private void respond(Msg r, InetSocketAddress to, String status, String body) {
        StringBuilder b = new StringBuilder("SIP/2.0 " + status + "\r\n");
        for (String[] h : r.hs) {
            if (h[0].equals("via")) {
                b.append("Via: ").append(h[1]).append("\r\n");
            }
        }
        String t = r.get("to"), id = r.get("call-id");
        if (!t.toLowerCase().contains(";tag=")) {
            t += ";tag=" + (invite != null && id.equals(invite.get("call-id")) ? tag : rnd());
        }
        body = body != null ? body : "";
        b.append("From: ").append(r.get("from")).append("\r\nTo: ").append(t).append("\r\nCall-ID: ").append(id)
                .append("\r\nCSeq: ").append(r.get("cseq")).append("\r\nContact: ").append(contact()).append("\r\n")
                .append(body.isEmpty() ? "" : "Content-Type: application/sdp\r\n").append("User-Agent: ")
                .append(SipStack.ua_info).append("\r\nContent-Length: ")
                .append(body.getBytes(StandardCharsets.UTF_8).length).append("\r\n\r\n").append(body);
        sip_provider.send(b.toString(), to);
    }

    private String head(String method, String uri, String from, String to, String callId, int cseq) {
        return method + " " + uri + " SIP/2.0\r\nVia: SIP/2.0/UDP " + local() + ";branch=z9hG4bK" + rnd()
                + ";rport\r\nMax-Forwards: 70\r\nFrom: " + from + "\r\nTo: " + to + "\r\nCall-ID: " + callId
                + "\r\nCSeq: " + cseq + " " + method + "\r\n";
    }

    private String tail() {
        return "User-Agent: " + SipStack.ua_info + "\r\nContent-Length: 0\r\n\r\n";
    }

    private String sdp() {
        String ip = sip_provider.getViaAddress();
        return "v=0\r\no=" + user_profile.user + " 1 1 IN IP4 " + ip + "\r\ns=-\r\nc=IN IP4 " + ip + "\r\nt=0 0\r\nm=audio "
                + user_profile.media_port + " RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\n";
    }

    private String host() {
        return user_profile.proxy != null ? user_profile.proxy : sip_provider.getHost();
    }

    private String local() {
        return sip_provider.getViaAddress() + ":" + sip_provider.getPort();
    }

    private String contact() {
        return "<sip:" + user_profile.user + "@" + local() + ">";
    }

    private static String uri(String h) {
        int a = h.indexOf('<');
        return a >= 0 ? h.substring(a + 1, h.indexOf('>', a)) : h.split(";")[0].trim();
    }

    private static NameAddress naddr(String h) {
        int a = h.indexOf('<');
        String name = a > 0 ? h.substring(0, a).replace("\"", "").trim() : "";
        return new NameAddress(name.isEmpty() ? null : name, new SipURL(uri(h)));
    }

    private static String param(String h, String name) {
        Matcher m = Pattern.compile("(?i)\\b" + name + "\\s*=\\s*(\"([^\"]*)\"|[^,\\s]+)").matcher(h);
        return !m.find() ? null : m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String rnd() {
        return Long.toHexString(ThreadLocalRandom.current().nextLong() >>> 16);
    }

    // a SIP message: first line, headers (full lower-case names) and body
    static class Msg {

        final String first, body;
        final List<String[]> hs = new ArrayList<>();

        Msg(String text) {
            String[] part = text.split("\r?\n\r?\n", 2), ls = part[0].split("\r?\n");
            body = part.length > 1 ? part[1] : "";
            first = ls[0].trim();
            for (int i = 1; i < ls.length; i++) {
                int k = ls[i].indexOf(':');
                if (k > 0) {
                    String n = ls[i].substring(0, k).trim().toLowerCase();
                    int c = n.length() == 1 ? "vftimlc".indexOf(n) : -1;
                    hs.add(new String[]{c < 0 ? n : new String[]{"via", "from", "to", "call-id", "contact",
                        "content-length", "content-type"}[c], ls[i].substring(k + 1).trim()});
                }
            }
        }

        String get(String n) {
            for (String[] h : hs) {
                if (h[0].equals(n)) {
                    return h[1];
                }
            }
            return null;
        }

        int code() { return Integer.parseInt(first.split(" ")[1]); }
        int cseq() { return Integer.parseInt(get("cseq").split("\\s+")[0]); }
    }
}
