/*
 * Part of the FreeSWITCH stand-in (not FreeSWITCH): one inbound event socket connection, as the ESL client
 * org.freeswitch.esl.client 0.9.2 expects it (auth, event plain, api, bgapi, exit; events as text/event-plain).
 */
package freeswitch;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Serves one inbound event socket connection on two daemon threads: one reads commands and queues
 * the replies, and the other writes the queue until an empty array ends it. Unlike FreeSWITCH, it
 * always sends events as text/event-plain, whatever format the event command names, where
 * FreeSWITCH sends text/event-json or text/event-xml when asked. It also ignores any header lines
 * that follow a command.
 */
final class Esl {

    final FreeSwitchStandIn fs;
    final Socket sock;
    final BlockingQueue<byte[]> out = new LinkedBlockingQueue<>();
    final Set<String> events = ConcurrentHashMap.newKeySet(), subclasses = ConcurrentHashMap.newKeySet();

    Esl(FreeSwitchStandIn fs, Socket sock) {
        this.fs = fs;
        this.sock = sock;
        FreeSwitchStandIn.daemon("esl-write", this::write);
        FreeSwitchStandIn.daemon("esl-read", this::read);
    }

    boolean wants(String name, String sub) {
        if (events.contains("ALL")) {
            return true;
        }
        if (sub == null) {
            return events.contains(name);
        }
        return subclasses.contains(sub) || (events.contains("CUSTOM") && subclasses.isEmpty());
    }

    void send(byte[] b) {
        out.add(b);
    }

    void send(String s) {
        out.add(s.getBytes(UTF_8));
    }

    void reply(String text, String... extra) {
        StringBuilder sb = new StringBuilder("Content-Type: command/reply\nReply-Text: ").append(text).append('\n');
        for (String e : extra) {
            sb.append(e).append('\n');
        }
        send(sb.append('\n').toString());
    }

    void close() {
        fs.conns.remove(this);
        out.add(new byte[0]);
    }

    void write() {
        try (OutputStream os = sock.getOutputStream()) {
            for (byte[] b = out.take(); b.length > 0; b = out.take()) {
                os.write(b);
                os.flush();
                if (b.length > 8 && b[8] == 'L') {
                    // an event ("Content-Length" first): the ESL client handles messages on a thread pool, so a
                    // short pause keeps events in order
                    Thread.sleep(15);
                }
            }
        } catch (IOException | InterruptedException e) {
        } finally {
            fs.conns.remove(this);
            try {
                sock.close();
            } catch (IOException e) {
            }
        }
    }

    static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) {
                if (b.size() == 0) {
                    return null;
                }
                break;
            }
            b.write(c);
        }
        String s = b.toString(UTF_8);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    void read() {
        boolean authed = false;
        try {
            InputStream in = new BufferedInputStream(sock.getInputStream());
            send("Content-Type: auth/request\n\n");
            String cmd;
            while ((cmd = line(in)) != null) {
                if (cmd.isEmpty()) {
                    continue;
                }
                for (String l = line(in); l != null && !l.isEmpty(); l = line(in)) {
                    // further header lines of a command are not used
                }
                String[] p = cmd.trim().split("\\s+", 2);
                String verb = p[0].toLowerCase(), rest = p.length > 1 ? p[1].trim() : "";
                if (!authed) {
                    authed = verb.equals("auth") && rest.equals(FreeSwitchStandIn.ESL_PASS);
                    reply(authed ? "+OK accepted" : "-ERR invalid");
                    if (!authed && verb.equals("auth")) {
                        break;
                    }
                    continue;
                }
                switch (verb) {
                    case "event": {
                        String[] t = rest.split("\\s+");
                        boolean custom = false;
                        for (int i = 1; i < t.length; i++) {
                            if (custom) {
                                subclasses.add(t[i]);
                            } else {
                                custom = t[i].equalsIgnoreCase("CUSTOM");
                                events.add(t[i].toUpperCase());
                            }
                        }
                        reply("+OK event listener enabled " + t[0]);
                        break;
                    }
                    case "api": {
                        fs.received.add("api " + rest);
                        String body = fs.api(rest) + "\n";
                        send("Content-Type: api/response\nContent-Length: " + body.getBytes(UTF_8).length + "\n\n" + body);
                        break;
                    }
                    case "bgapi": {
                        String job = UUID.randomUUID().toString();
                        fs.received.add("bgapi " + rest);
                        reply("+OK Job-UUID: " + job, "Job-UUID: " + job);
                        fs.bgapi(job, rest);
                        break;
                    }
                    case "exit":
                        reply("+OK bye");
                        send("Content-Type: text/disconnect-notice\nContent-Length: 23\n\nDisconnected, goodbye.\n");
                        close();
                        return;
                    default:
                        reply("-ERR command not found");
                }
            }
        } catch (IOException e) {
        }
        close();
    }
}
