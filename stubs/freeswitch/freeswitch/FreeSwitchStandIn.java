/*
 * Stand-in for FreeSWITCH, used to run and test the MC04-Dispatcher console. It is NOT FreeSWITCH: it answers only
 * what the console sends (ESL inbound on TCP, SIP registrar and calls on UDP, SFTP for the user directory) and
 * simulates phones, calls and conferences. Standard input lines: online|offline|expire <id>,
 * answer|reject|busy|noanswer <id or outside number>, call <from> <to>, hangup <id>, talk|silent <id>, quit.
 */
package freeswitch;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Simulates a small FreeSWITCH on a loopback address: an event socket for ESL clients, a UDP SIP
 * side, and an SFTP server over a directory tree whose user XML files are parsed into the users
 * map. Calls, conferences, registrations, the db store and playback state live in in-memory maps
 * guarded by this object's lock. Each change fires an event to the connections subscribed to it.
 * Simulated phones answer, reject, are busy or ring out after fixed delays, following a per-user
 * mode set from standard input.
 */
public class FreeSwitchStandIn {

    static final String ESL_PASS = "ClueCon", SSH_USER = "tordelio", SSH_PASS = "CHANGE_ME";

    /** A registration: a simulated phone or a SIP softphone. */
    static final class Reg {
        String user, contact, callId, ua = "stand-in phone";
        InetSocketAddress src;
        long until = Long.MAX_VALUE;
        boolean sim;
    }

    /** A call leg from the server to a phone; while it is in a conference it is a member. */
    static final class Call {
        String uuid, user, host, name, cidName = "", cidNumber = "", dest, conf, caller;
        boolean confDest, direct, answered, ended, speak = true, talking, sip, byeSent;
        int memberId;
        ScheduledFuture<?> timer;
        final CompletableFuture<String> result = new CompletableFuture<>();
        String callId, from, to, toHdr, ruri, target, branch;
        int cseq = 1;
        InetSocketAddress dst;
    }

    /** A file playing in a conference or to one member: its length and position (ms), since when it runs (0: paused). */
    static final class Play {
        long len, pos, since;
    }

    String address = "127.0.0.1", domain;
    int eslPort = 8021, sipPort = 5060, sshPort = 22;
    Path root = Paths.get("fs-root"), dir, samples;
    final String coreUuid = UUID.randomUUID().toString();
    final Map<String, Map<String, String>> users = new TreeMap<>();
    final Map<String, Reg> regs = new TreeMap<>();
    final Map<String, String> modes = new HashMap<>();
    final List<Call> calls = new ArrayList<>();
    final Map<String, List<Call>> confs = new LinkedHashMap<>();
    /** What plays, by conference name, or conference name and member id for one member. */
    final Map<String, Play> plays = new HashMap<>();
    final Map<String, String> db = new TreeMap<>();
    /** Every api/bgapi command received, as "api ..." or "bgapi ...". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    final List<Esl> conns = new CopyOnWriteArrayList<>();
    int memberSeq, eventSeq;
    ScheduledExecutorService timer;
    ServerSocket eslServer;
    Sip sip;
    SshServer sshd;

    public static void main(String[] args) throws Exception {
        FreeSwitchStandIn fs = start(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().equals("quit")) {
                fs.stop();
                System.exit(0);
            }
            fs.command(line);
        }
        Thread.currentThread().join(); // no input (background run): serve until killed
    }

    public static FreeSwitchStandIn start(String... args) throws Exception {
        FreeSwitchStandIn fs = new FreeSwitchStandIn();
        String online = "";
        for (int i = 0; i < args.length; i += 2) {
            String v = i + 1 < args.length ? args[i + 1] : "";
            switch (args[i]) {
                case "--address": fs.address = v; break;
                case "--domain": fs.domain = v; break;
                case "--esl-port": fs.eslPort = Integer.parseInt(v); break;
                case "--sip-port": fs.sipPort = Integer.parseInt(v); break;
                case "--ssh-port": fs.sshPort = Integer.parseInt(v); break;
                case "--root": fs.root = Paths.get(v); break;
                case "--samples": fs.samples = Paths.get(v); break;
                case "--online": online = v; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        fs.run(online);
        return fs;
    }

    void run(String online) throws Exception {
        InetAddress bind = InetAddress.getByName(address);
        if (!bind.isLoopbackAddress()) {
            throw new IllegalArgumentException("--address must be a loopback address: " + address);
        }
        if (domain == null) {
            domain = address;
        }
        root = root.toAbsolutePath();
        dir = root.resolve("etc/tordelio/directory/default");
        if (!Files.isDirectory(dir)) {
            Files.createDirectories(dir);
            copySamples();
        }
        Files.createDirectories(root.resolve("var/lib/tordelio/recordings"));
        loadUsers();
        timer = Executors.newScheduledThreadPool(2, r -> {
            Thread t = new Thread(r, "fs-timer");
            t.setDaemon(true);
            return t;
        });
        eslServer = new ServerSocket(eslPort, 50, bind);
        daemon("esl-accept", () -> {
            while (!eslServer.isClosed()) {
                try {
                    Socket s = eslServer.accept();
                    conns.add(new Esl(this, s));
                } catch (IOException e) {
                    return;
                }
            }
        });
        sip = new Sip(this, new DatagramSocket(new InetSocketAddress(bind, sipPort)));
        System.setProperty("org.slf4j.simpleLogger.log.org.apache.sshd", "warn");
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost(address);
        sshd.setPort(sshPort);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(root.resolve("ssh_host_key.ser")));
        sshd.setPasswordAuthenticator((u, p, s) -> SSH_USER.equals(u) && SSH_PASS.equals(p));
        sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
        sshd.start();
        timer.scheduleAtFixedRate(this::expireRegs, 1, 1, TimeUnit.SECONDS);
        timer.scheduleAtFixedRate(this::heartbeat, 20, 20, TimeUnit.SECONDS);
        log("FreeSWITCH stand-in (not FreeSWITCH), domain " + domain + ", " + users.size() + " users in " + dir);
        log("ESL  listening on " + address + ":" + eslPort() + " (password " + ESL_PASS + ")");
        log("SIP  listening on udp " + address + ":" + sipPort());
        log("SFTP listening on " + address + ":" + sshPort() + " (user " + SSH_USER + ", root " + root + ")");
        for (String id : online.split(",")) {
            if (!id.isBlank()) {
                command("online " + id.trim());
            }
        }
    }

    void copySamples() throws IOException {
        if (samples == null) {
            for (String s : new String[]{"stubs/freeswitch/directory", "directory"}) {
                if (Files.isDirectory(Paths.get(s))) {
                    samples = Paths.get(s);
                    break;
                }
            }
        }
        if (samples == null) {
            log("no sample user files found (--samples <dir>)");
            return;
        }
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(samples, "*.xml")) {
            for (Path p : ds) {
                Files.copy(p, dir.resolve(p.getFileName().toString()));
            }
        }
    }

    public void stop() {
        try {
            eslServer.close();
            sshd.stop(true);
        } catch (IOException e) {
        }
        conns.forEach(Esl::close);
        sip.sock.close();
        timer.shutdownNow();
    }

    // ---- test access ----
    public int eslPort() {
        return eslServer.getLocalPort();
    }

    public int sipPort() {
        return sip.sock.getLocalPort();
    }

    public int sshPort() {
        return sshd.getBoundAddresses().isEmpty() ? sshPort : ((InetSocketAddress) sshd.getBoundAddresses().iterator().next()).getPort();
    }

    /** The member user names (ids or outside numbers) of a conference, empty when it does not exist. */
    public synchronized List<String> members(String conf) {
        List<String> l = new ArrayList<>();
        for (Call c : confs.getOrDefault(conf, List.of())) {
            l.add(c.user);
        }
        return l;
    }

    public synchronized Map<String, String> db() {
        return new TreeMap<>(db);
    }

    public synchronized Set<String> registered() {
        return new TreeSet<>(regs.keySet());
    }

    // ---- helpers ----
    static void log(String s) {
        System.out.println(s);
    }

    static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    static String rand() {
        return Long.toHexString(ThreadLocalRandom.current().nextLong() & Long.MAX_VALUE);
    }

    ScheduledFuture<?> later(long ms, Runnable r) {
        return timer.schedule(() -> {
            synchronized (this) {
                r.run();
            }
        }, ms, TimeUnit.MILLISECONDS);
    }

    /** Runs r after ms unless the call was answered or ended meanwhile. */
    ScheduledFuture<?> ring(Call c, long ms, Runnable r) {
        return later(ms, () -> {
            if (!c.answered && !c.ended) {
                r.run();
            }
        });
    }

    String name(String id) {
        Map<String, String> u = users.get(id);
        return u == null ? id : u.getOrDefault("var/effective_caller_id_name", id);
    }

    synchronized void loadUsers() {
        users.clear();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir, "*.xml")) {
            for (Path p : ds) {
                try {
                    NodeList ul = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(p.toFile())
                            .getElementsByTagName("user");
                    for (int i = 0; i < ul.getLength(); i++) {
                        Element u = (Element) ul.item(i);
                        Map<String, String> m = new HashMap<>();
                        NamedNodeMap at = u.getAttributes();
                        for (int k = 0; k < at.getLength(); k++) {
                            m.put(at.item(k).getNodeName(), at.item(k).getNodeValue());
                        }
                        for (String[] t : new String[][]{{"param", "param/"}, {"variable", "var/"}}) {
                            NodeList nl = u.getElementsByTagName(t[0]);
                            for (int k = 0; k < nl.getLength(); k++) {
                                Element e = (Element) nl.item(k);
                                m.put(t[1] + e.getAttribute("name"), e.getAttribute("value"));
                            }
                        }
                        if (!u.getAttribute("id").isEmpty()) {
                            users.put(u.getAttribute("id"), m);
                        }
                    }
                } catch (Exception e) {
                    log("skipped " + p + ": " + e.getMessage());
                }
            }
        } catch (IOException e) {
            log("cannot read " + dir + ": " + e);
        }
    }

    // ---- events ----
    Map<String, String> ev(String name, String sub) {
        Map<String, String> h = new LinkedHashMap<>();
        h.put("Event-Name", name);
        if (sub != null) {
            h.put("Event-Subclass", sub);
        }
        long now = System.currentTimeMillis();
        h.put("Core-UUID", coreUuid);
        h.put("Event-Date-Local", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)));
        h.put("Event-Date-Timestamp", String.valueOf(now * 1000));
        h.put("Event-Sequence", String.valueOf(++eventSeq));
        return h;
    }

    synchronized void fire(Map<String, String> h, String body) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : h.entrySet()) {
            sb.append(e.getKey()).append(": ").append(URLEncoder.encode(String.valueOf(e.getValue()), UTF_8)).append('\n');
        }
        byte[] b = body == null ? new byte[0] : body.getBytes(UTF_8);
        if (body != null) {
            sb.append("Content-Length: ").append(b.length).append('\n');
        }
        sb.append('\n');
        byte[] head = sb.toString().getBytes(UTF_8);
        byte[] pre = ("Content-Length: " + (head.length + b.length) + "\nContent-Type: text/event-plain\n\n").getBytes(UTF_8);
        byte[] msg = new byte[pre.length + head.length + b.length];
        System.arraycopy(pre, 0, msg, 0, pre.length);
        System.arraycopy(head, 0, msg, pre.length, head.length);
        System.arraycopy(b, 0, msg, pre.length + head.length, b.length);
        for (Esl c : conns) {
            if (c.wants(h.get("Event-Name"), h.get("Event-Subclass"))) {
                c.send(msg);
            }
        }
    }

    synchronized void heartbeat() {
        Map<String, String> h = ev("HEARTBEAT", null);
        h.put("Event-Info", "System Ready");
        fire(h, null);
    }

    void regEvent(String sub, Reg r, int expires) {
        Map<String, String> h = ev("CUSTOM", sub);
        h.put("profile-name", "internal");
        h.put("from-user", r.user);
        h.put("from-host", domain);
        h.put("contact", "\"" + name(r.user) + "\" <" + r.contact + ">");
        h.put("call-id", r.callId);
        h.put("status", expires > 0 ? "Registered(UDP)" : "Unregistered(UDP)");
        h.put("expires", String.valueOf(expires));
        h.put("network-ip", r.src == null ? address : r.src.getAddress().getHostAddress());
        h.put("network-port", r.src == null ? "0" : String.valueOf(r.src.getPort()));
        h.put("user-agent", r.ua == null ? "" : r.ua);
        h.put("user", r.user);
        h.put("host", domain);
        fire(h, null);
        log(sub + " " + r.user);
    }

    synchronized void expireRegs() {
        long now = System.currentTimeMillis();
        for (Iterator<Reg> it = regs.values().iterator(); it.hasNext(); ) {
            Reg r = it.next();
            if (r.until < now) {
                it.remove();
                regEvent("sofia::expire", r, 0);
            }
        }
    }

    void member(Call c, String action) {
        fire(confEv(c, c.conf, action), null);
    }

    /** A conference::maintenance event, with the member's headers when c is not null. */
    Map<String, String> confEv(Call c, String conf, String action) {
        Map<String, String> h = ev("CUSTOM", "conference::maintenance");
        h.put("Conference-Name", conf);
        h.put("Conference-Size", String.valueOf(confs.getOrDefault(conf, List.of()).size()));
        if (c != null) {
            h.put("Unique-ID", c.uuid);
            h.put("Channel-Presence-ID", c.user + "@" + c.host);
            h.put("Caller-Caller-ID-Name", c.name);
            h.put("Caller-Caller-ID-Number", c.user);
            h.put("Member-ID", String.valueOf(c.memberId));
            h.put("Hear", "true");
            h.put("Speak", String.valueOf(c.speak));
            h.put("Talking", String.valueOf(c.talking));
        }
        h.put("Action", action);
        return h;
    }

    void presence(Call c, String status, String cause) {
        for (int k = 0; k < 2; k++) {
            Map<String, String> h = ev("PRESENCE_IN", null);
            h.put("proto", "sip");
            h.put("from", (k == 0 ? c.caller : c.user) + "@" + domain);
            h.put("presence-call-direction", k == 0 ? "outbound" : "inbound");
            h.put("status", status);
            h.put("Unique-ID", c.uuid);
            h.put("Hangup-Cause", cause);
            fire(h, null);
        }
    }

    // ---- calls and conferences ----
    synchronized CompletableFuture<String> originate(String a) {
        Map<String, String> vars = new HashMap<>();
        StringBuilder target = new StringBuilder(), block = null;
        int depth = 0, i = 0;
        boolean q = false;
        for (; i < a.length(); i++) {
            char ch = a.charAt(i);
            if (ch == '\'') {
                q = !q;
            }
            if (!q && (ch == '{' || ch == '[')) {
                if (depth++ == 0) {
                    block = new StringBuilder();
                    continue;
                }
            } else if (!q && (ch == '}' || ch == ']')) {
                if (--depth == 0) {
                    parseVars(block.toString(), vars);
                    continue;
                }
            } else if (!q && depth == 0 && Character.isWhitespace(ch)) {
                break;
            }
            (depth > 0 ? block : target).append(ch);
        }
        // Only the first endpoint of a comma- or pipe-separated dial string is called here, while
        // FreeSWITCH rings every listed endpoint: all at once for commas, and in turn for pipes.
        String first = target.toString().split("[,|]")[0];
        String[] d = a.substring(i).trim().split("\\s+");
        Call c = new Call();
        c.uuid = vars.getOrDefault("origination_uuid", UUID.randomUUID().toString());
        c.cidName = vars.getOrDefault("origination_caller_id_name", "");
        c.cidNumber = vars.getOrDefault("origination_caller_id_number", "0000000000");
        c.dest = d[0];
        c.confDest = d.length > 2 && d[2].equals("conference");
        int timeout = 60;
        try {
            timeout = Integer.parseInt(vars.getOrDefault("originate_timeout", "60"));
        } catch (NumberFormatException e) {
        }
        calls.add(c);
        Matcher m = Pattern.compile("sofia/[^/]+/([^@]+)@?(.*)").matcher(first);
        if (first.startsWith("user/")) {
            c.user = first.substring(5).split("@")[0];
            c.host = domain;
            c.name = name(c.user);
            Reg r = users.containsKey(c.user) ? regs.get(c.user) : null;
            // A directory user without a registration ends here with NO_ANSWER after 500 ms,
            // whereas FreeSWITCH reports USER_NOT_REGISTERED for such a user/ endpoint.
            if (r == null) {
                c.timer = ring(c, 500, () -> end(c, false, "NO_ANSWER"));
            } else if (!r.sim) {
                c.timer = ring(c, timeout * 1000L, () -> end(c, true, "NO_ANSWER"));
                sip.invite(c, r);
            } else {
                simulate(c, timeout);
            }
        } else if (m.matches()) {
            c.user = m.group(1);
            c.host = m.group(2).isEmpty() ? domain : m.group(2);
            c.name = c.user;
            simulate(c, timeout);
        } else {
            c.user = first;
            c.host = domain;
            end(c, false, "INVALID_GATEWAY");
        }
        log("originate " + c.uuid + " to " + c.user + " -> " + c.dest);
        return c.result;
    }

    /** A simulated phone or outside number answers, rejects, is busy or does not answer, as its mode says. */
    void simulate(Call c, int timeout) {
        String mode = modes.getOrDefault(c.user, "answer");
        if (mode.equals("reject") || mode.equals("busy")) {
            c.timer = ring(c, 500, () -> end(c, false, mode.equals("busy") ? "USER_BUSY" : "CALL_REJECTED"));
        } else if (mode.equals("noanswer")) {
            c.timer = ring(c, Math.min(timeout, 3) * 1000L, () -> end(c, false, "NO_ANSWER"));
        } else {
            c.timer = ring(c, 500, () -> answer(c));
        }
    }

    static void parseVars(String s, Map<String, String> vars) {
        List<String> parts = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean q = false;
        for (char ch : s.toCharArray()) {
            if (ch == '\'') {
                q = !q;
            }
            if (ch == ',' && !q) {
                parts.add(cur.toString());
                cur.setLength(0);
            } else {
                cur.append(ch);
            }
        }
        parts.add(cur.toString());
        for (String p : parts) {
            int e = p.indexOf('=');
            if (e > 0) {
                String v = p.substring(e + 1).trim();
                if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
                    v = v.substring(1, v.length() - 1);
                }
                vars.put(p.substring(0, e).trim(), v);
            }
        }
    }

    synchronized void answer(Call c) {
        if (c.ended || c.answered) {
            return;
        }
        c.answered = true;
        if (c.timer != null) {
            c.timer.cancel(false);
        }
        c.result.complete("+OK " + c.uuid);
        log("call " + c.uuid + " to " + c.user + " answered");
        if (c.confDest) {
            join(c, c.dest);
        }
    }

    void join(Call c, String conf) {
        for (Call o : new ArrayList<>(calls)) {
            if (o != c && o.memberId > 0 && o.user.equals(c.user) && o.host.equals(c.host)) {
                end(o, true, "NORMAL_CLEARING"); // the same user moves here
            }
        }
        c.conf = conf;
        c.memberId = ++memberSeq;
        confs.computeIfAbsent(conf, k -> new ArrayList<>()).add(c);
        member(c, "add-member");
    }

    void leave(Call c) {
        List<Call> l = confs.get(c.conf);
        if (l != null) {
            l.remove(c);
            if (l.isEmpty()) {
                confs.remove(c.conf);
            }
        }
        member(c, "del-member");
        plays.remove(c.conf + " " + c.memberId);
        if (!confs.containsKey(c.conf)) {
            plays.remove(c.conf);
        }
        c.memberId = 0;
    }

    /** Ends a call; bye: the server side ends it (CANCEL/BYE to a softphone). */
    synchronized void end(Call c, boolean bye, String cause) {
        if (c.ended) {
            return;
        }
        c.ended = true;
        calls.remove(c);
        if (c.timer != null) {
            c.timer.cancel(false);
        }
        if (!c.answered) {
            if (c.sip && bye) {
                sip.cancel(c);
            }
            Map<String, String> h = ev("CHANNEL_CALLSTATE", null);
            h.put("Channel-State", "CS_HANGUP");
            h.put("Channel-Call-State", "HANGUP");
            h.put("Unique-ID", c.uuid);
            h.put("Hangup-Cause", cause);
            h.put("Channel-Presence-ID", c.user + "@" + c.host);
            h.put("Caller-Destination-Number", c.user);
            fire(h, null);
            c.result.complete("-ERR " + cause);
        } else {
            if (c.memberId > 0) {
                leave(c);
            }
            if (c.sip && bye) {
                sip.bye(c);
            }
        }
        if (c.direct) {
            presence(c, "CS_HANGUP", cause);
        }
        log("call " + c.uuid + " to " + c.user + " ended: " + cause);
    }

    synchronized void directCall(String from, String to) {
        Reg r = regs.get(to);
        if (r == null || r.sim) {
            log("call: " + to + " is not registered over SIP");
            return;
        }
        Call c = new Call();
        c.uuid = UUID.randomUUID().toString();
        c.user = to;
        c.host = domain;
        c.name = name(to);
        c.cidName = name(from);
        c.cidNumber = from;
        c.caller = from;
        c.direct = true;
        calls.add(c);
        presence(c, "CS_ROUTING", "");
        c.timer = ring(c, 60000, () -> end(c, true, "NO_ANSWER"));
        sip.invite(c, r);
    }

    // ---- api ----
    String api(String line) {
        String[] p = line.trim().split("\\s+", 2);
        return api(p[0], p.length > 1 ? p[1].trim() : "");
    }

    void bgapi(String job, String line) {
        String[] p = line.trim().split("\\s+", 2);
        String a = p.length > 1 ? p[1].trim() : "";
        if (p[0].equals("originate")) {
            originate(a).thenAccept(r -> bgDone(job, p[0], a, r));
        } else {
            timer.execute(() -> bgDone(job, p[0], a, api(line)));
        }
    }

    synchronized void bgDone(String job, String cmd, String arg, String result) {
        Map<String, String> h = ev("BACKGROUND_JOB", null);
        h.put("Job-UUID", job);
        h.put("Job-Command", cmd);
        h.put("Job-Command-Arg", arg);
        fire(h, result + "\n");
    }

    synchronized String api(String cmd, String a) {
        switch (cmd) {
            case "module_exists":
                // Answers true only for this fixed list of names, regardless of what is loaded,
                // where FreeSWITCH checks its loaded modules.
                return String.valueOf(a.matches("mod_(sofia|conference|db|commands|event_socket|loopback)"));
            case "create_uuid":
                return UUID.randomUUID().toString();
            case "list_users":
                return listUsers();
            case "user_data":
                return userData(a.split("\\s+"));
            case "db":
                return db(a.split("/", 4));
            case "reloadxml":
                loadUsers();
                later(100, () -> fire(ev("RELOADXML", null), null));
                return "+OK [Success]";
            case "hupall": {
                String[] t = a.split("\\s+");
                // Only dialed_ext filters calls here, and any other variable name ends every call;
                // FreeSWITCH's hupall matches on whichever channel variable the second argument
                // names.
                String dest = t.length > 2 && t[1].equals("dialed_ext") ? t[2] : null;
                for (Call c : new ArrayList<>(calls)) {
                    if (dest == null || dest.equals(c.dest)) {
                        end(c, true, t[0].isEmpty() ? "NORMAL_CLEARING" : t[0].toUpperCase());
                    }
                }
                return "+OK hupall";
            }
            case "uuid_kill":
                // The whole argument must equal a call uuid, so a trailing hangup cause, which
                // FreeSWITCH's uuid_kill accepts, gives -ERR No such channel! here.
                for (Call c : new ArrayList<>(calls)) {
                    if (c.uuid.equals(a)) {
                        end(c, true, c.answered ? "NORMAL_CLEARING" : "ORIGINATOR_CANCEL");
                        return "+OK";
                    }
                }
                return "-ERR No such channel!";
            case "sofia": {
                String[] t = a.split("\\s+");
                // Only flush_inbound_reg is served; other sofia subcommands that FreeSWITCH
                // answers, such as status, give -ERR Unknown command here.
                if (t.length >= 4 && t[2].equals("flush_inbound_reg")) {
                    Reg r = regs.remove(t[3].split("@")[0]);
                    if (r != null) {
                        regEvent("sofia::unregister", r, 0);
                    }
                    return "+OK";
                }
                return "-ERR Unknown command";
            }
            case "conference":
                return conference(a.split("\\s+"));
            default:
                return "-ERR " + cmd + " Command not found!";
        }
    }

    String listUsers() {
        StringBuilder sb = new StringBuilder("userid|context|domain|group|contact|callgroup|effective_caller_id_name|effective_caller_id_number\n");
        for (Map.Entry<String, Map<String, String>> e : users.entrySet()) {
            String id = e.getKey();
            Map<String, String> u = e.getValue();
            Reg r = regs.get(id);
            sb.append(String.join("|", id, u.getOrDefault("var/user_context", "default"), domain, "default",
                    r == null ? "error/user_not_registered" : "sofia/internal/" + r.contact.split(";")[0],
                    u.getOrDefault("var/callgroup", ""), name(id), u.getOrDefault("var/effective_caller_id_number", id))).append('\n');
        }
        return sb.append("\n+OK").toString();
    }

    String userData(String[] t) {
        Map<String, String> u = users.get(t[0].split("@")[0]);
        if (u == null || t.length < 3) {
            return "-ERR no reply";
        }
        String v = u.get(t[1].equals("param") ? "param/" + t[2] : t[1].equals("var") ? "var/" + t[2] : t[2]);
        return v == null ? "-ERR no reply" : v;
    }

    String db(String[] p) {
        if (p.length < 3) {
            return "-ERR db [insert|delete|select|exists|count|list]/<realm>/<key>/<value>";
        }
        String key = p[1] + "/" + p[2];
        // Only insert, delete and exists are served; select, count and list, which FreeSWITCH's db
        // command supports, give -ERR unknown db command here.
        switch (p[0]) {
            case "insert":
                db.put(key, p.length > 3 ? p[3] : "");
                return "+OK";
            case "delete":
                db.remove(key);
                return "+OK";
            case "exists":
                return String.valueOf(db.containsKey(key));
            default:
                return "-ERR unknown db command";
        }
    }

    /** Legs of directory users whose role is dispatcher or technician are the moderators. */
    boolean moderator(Call c) {
        return users.getOrDefault(c.user, Map.of()).getOrDefault("role", "").matches("dispatcher|technician");
    }

    String memberLine(Call c) {
        return c.memberId + ";sofia/internal/" + c.user + "@" + c.host + ";" + c.uuid + ";" + c.name + ";" + c.user + ";"
                + (c.speak ? "hear|speak" : "hear") + (c.talking ? "|talking" : "") + ";0;0;0;0";
    }

    String conference(String[] t) {
        StringBuilder sb = new StringBuilder();
        if (t[0].equals("list") || t[0].isEmpty()) {
            for (Map.Entry<String, List<Call>> e : confs.entrySet()) {
                int n = e.getValue().size();
                sb.append("Conference ").append(e.getKey()).append(" (").append(n).append(n == 1 ? " member" : " members")
                        .append(" rate: 8000 flags: running|answered|enforce_min|dynamic|exit_sound|enter_sound)\n");
                for (Call c : e.getValue()) {
                    sb.append(memberLine(c)).append('\n');
                }
            }
            return sb.length() == 0 ? "+OK No active conferences." : sb.toString().trim();
        }
        List<Call> l = confs.get(t[0]);
        if (l == null) {
            return "-ERR Conference " + t[0] + " not found";
        }
        String sub = t.length > 1 ? t[1] : "list";
        String arg = t.length > 2 ? t[2] : "";
        List<Call> sel = new ArrayList<>();
        for (Call c : l) {
            if (arg.equals("all") || arg.equals("non_moderator") && !moderator(c) || arg.equals(String.valueOf(c.memberId))) {
                sel.add(c);
            }
        }
        switch (sub) {
            case "list":
                for (Call c : l) {
                    sb.append(memberLine(c)).append('\n');
                }
                return sb.toString().trim();
            case "kick":
                for (Call c : sel) {
                    end(c, true, "NORMAL_CLEARING");
                }
                return sel.isEmpty() ? "-ERR Non-Existant ID " + arg : "+OK kicked " + arg;
            case "mute":
            case "unmute":
                for (Call c : sel) {
                    c.speak = sub.equals("unmute");
                    member(c, sub + "-member");
                }
                return sel.isEmpty() ? "-ERR Non-Existant ID " + arg : "+OK " + sub + " " + arg;
            case "transfer":
                for (int k = 3; k < t.length; k++) {
                    for (Call c : new ArrayList<>(l)) {
                        if (t[k].equals(String.valueOf(c.memberId))) {
                            leave(c);
                            join(c, arg);
                            sb.append("OK Member '").append(t[k]).append("' sent to conference ").append(arg).append(".\n");
                        }
                    }
                }
                return sb.length() == 0 ? "-ERR Non-Existant ID " + (t.length > 3 ? t[3] : "") : sb.toString().trim();
            case "play": {
                int last = t.length - 1;
                Call target = null;
                if (last > 2 && t[last].matches("\\d+")) {
                    for (Call c : l) {
                        if (t[last].equals(String.valueOf(c.memberId))) {
                            target = c;
                        }
                    }
                    if (target == null) {
                        return "-ERR Member: " + t[last] + " not found.";
                    }
                    last--;
                }
                String file = String.join(" ", java.util.Arrays.copyOfRange(t, 2, last + 1));
                Path path = root.resolve(file.replaceFirst("^/+", ""));
                Play p = new Play();
                try {
                    AudioFileFormat f = AudioSystem.getAudioFileFormat(path.toFile());
                    p.len = (long) (f.getFrameLength() * 1000L / f.getFormat().getFrameRate());
                } catch (UnsupportedAudioFileException e) {
                    p.len = path.toFile().length() / 16; // no WAV header: as 8 kHz 16-bit mono
                } catch (IOException e) {
                    return "-ERR (play) File: " + file + " not found.";
                }
                p.since = System.currentTimeMillis();
                plays.put(t[0] + (target == null ? "" : " " + target.memberId), p);
                Map<String, String> h = confEv(target, t[0], target == null ? "play-file" : "play-file-member");
                h.put("File", file);
                fire(h, null);
                return "+OK";
            }
            case "pause_play":
            case "stop":
            case "file_seek": {
                String key = t[0] + (t.length > (sub.equals("pause_play") ? 2 : 3) ? " " + t[t.length - 1] : "");
                Play p = plays.get(key);
                long now = System.currentTimeMillis();
                if (p != null && p.since > 0) {
                    p.pos += now - p.since;
                    p.since = now;
                }
                if (p == null || p.pos >= p.len) {
                    plays.remove(key);
                    return "-ERR Nothing is playing";
                }
                switch (sub) {
                    case "stop":
                        plays.remove(key);
                        return "+OK Stopped 1 files.";
                    case "file_seek":
                        // The argument is always taken as an absolute position, so a signed value
                        // such as -1000 sets the position to that number instead of moving back
                        // from the current point as FreeSWITCH's relative file_seek does.
                        p.pos = Long.parseLong(arg);
                        return "+OK seek to position " + arg;
                    default:
                        p.since = p.since > 0 ? 0 : now;
                        return p.since > 0 ? "+OK Resume" : "+OK Pause";
                }
            }
            default:
                return "-ERR Unknown conference command " + sub;
        }
    }

    // ---- standard input commands ----
    public synchronized void command(String line) {
        String[] t = line.trim().split("\\s+");
        String id = t.length > 1 ? t[1] : "";
        switch (t[0]) {
            case "":
                return;
            case "online": {
                if (!users.containsKey(id)) {
                    log("no user " + id + " in the directory");
                    return;
                }
                Reg r = new Reg();
                r.sim = true;
                r.user = id;
                r.contact = "sip:" + id + "@" + address + ":" + (sipPort() + 1000);
                r.callId = UUID.randomUUID().toString();
                regs.put(id, r);
                regEvent("sofia::register", r, 3600);
                return;
            }
            case "offline":
            case "expire": {
                Reg r = regs.remove(id);
                if (r != null) {
                    regEvent(t[0].equals("offline") ? "sofia::unregister" : "sofia::expire", r, 0);
                }
                return;
            }
            case "answer":
            case "reject":
            case "busy":
            case "noanswer":
                modes.put(id, t[0]);
                return;
            case "call":
                if (t.length > 2) {
                    directCall(id, t[2]);
                }
                return;
            case "hangup":
                for (Call c : new ArrayList<>(calls)) {
                    if (id.equals(c.user) || id.equals(c.caller)) {
                        end(c, true, c.answered ? "NORMAL_CLEARING" : id.equals(c.user) ? "CALL_REJECTED" : "ORIGINATOR_CANCEL");
                    }
                }
                return;
            case "talk":
            case "silent":
                for (Call c : calls) {
                    if (c.memberId > 0 && id.equals(c.user)) {
                        c.talking = t[0].equals("talk");
                        member(c, c.talking ? "start-talking" : "stop-talking");
                    }
                }
                return;
            case "quit":
                stop();
                return;
            default:
                log("commands: online|offline|expire <id>, answer|reject|busy|noanswer <id or number>, call <from> <to>, "
                        + "hangup <id>, talk|silent <id>, quit");
        }
    }
}
