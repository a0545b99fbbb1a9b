// Small replacement of mjSIP's SipProvider for this project (own code; mjSIP itself is not served by any registry).
// One UDP socket on an ephemeral local port; messages go to the server (outbound proxy) or to a given address.
package org.zoolu.sip.provider;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.zoolu.sip.address.SipURL;

public class SipProvider {

    public boolean trust_all;
    private DatagramSocket socket;
    private final String via;
    private String host;
    private int port;
    private final int serverPort;

    // viaAddr: local address or "AUTO-CONFIGURATION"; port, host: the server's SIP port and address
    public SipProvider(String viaAddr, int port, String[] transports, String host) {
        this.host = host;
        this.port = serverPort = port;
        String a = viaAddr;
        if (a == null || a.isEmpty() || a.equals("AUTO-CONFIGURATION")) {
            a = "127.0.0.1";
            try (DatagramSocket s = new DatagramSocket()) {
                s.connect(InetAddress.getByName(host), port);  // UDP connect only picks the route, sends nothing
                a = s.getLocalAddress().getHostAddress();
            } catch (Exception e) {
                System.err.println("SipProvider: " + e);
            }
        }
        try {
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(a), 0));
        } catch (Exception e) {
            System.err.println("SipProvider: " + a + ": " + e);
            try {
                socket = new DatagramSocket();
            } catch (Exception e2) {
                throw new IllegalStateException(e2);
            }
        }
        via = a;
    }

    public void setOutboundProxy(SipURL u) {
        host = u.getHost() != null ? u.getHost() : u.getUserName();
        port = u.getPort() > 0 ? u.getPort() : serverPort;
    }

    public String getViaAddress() { return via; }
    public int getPort() { return socket.getLocalPort(); }
    public String getHost() { return host; }
    public DatagramSocket getSocket() { return socket; }

    // closes the socket: its port is free again, the user agent's receiving thread ends
    public void halt() { socket.close(); }

    public InetSocketAddress getOutbound() { return new InetSocketAddress(host, port); }

    public void send(String msg, InetSocketAddress to) {
        try {
            byte[] b = msg.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(b, b.length, to));
        } catch (Exception e) {
            System.err.println("SipProvider: send to " + to + ": " + e);
        }
    }
}
