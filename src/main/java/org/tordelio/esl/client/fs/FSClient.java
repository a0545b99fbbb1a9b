/*
 * Wraps an ExtendedClient connection to a FreeSWITCH event socket. It holds the connection
 * settings, connects and subscribes to the events EslEventListener handles, runs a heartbeat
 * thread and forwards commands. do_connect must run first, because it creates the client that
 * isConnected, reset, close_client and the send methods dereference.
 */
package org.tordelio.esl.client.fs;

import java.util.logging.Level;

import org.freeswitch.esl.client.inbound.InboundConnectionFailure;
import org.freeswitch.esl.client.transport.CommandResponse;
import org.freeswitch.esl.client.transport.message.EslMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sip.ui.mjUA;

public class FSClient {

    public final Logger log = LoggerFactory.getLogger(getClass());
    private String host = "localhost";
    private int port = 8021;
    private int timeout = 2;
    private String password = "ClueCon";
    private ExtendedClient client;
    private HeartbeatThread hbThread;
   
    private Thread Thrd = null;
    
    public FSClient(String host, int port, String pass, int timeout) 
    {
        this.host = host;
        this.port = port;
        this.password = pass;
        this.timeout = timeout;
    }
    
    public boolean isConnected() {
        return client.isConnected();
    }
    
    /**
     * Reconnects the existing client, then resends the subscription every 500 ms until it is
     * acknowledged and waits until isConnected is true before notifying mjUA. Neither loop has a
     * limit, so the caller blocks until both conditions hold. Its list leaves out
     * SERVER_DISCONNECTED and CLIENT_DISCONNECTED, which do_connect requests.
     */
    public void reset() throws InboundConnectionFailure {
        client.connect(host, port, password, timeout);
        CommandResponse cr = client.setEventSubscriptions("plain", "heartbeat PRESENCE_IN RELOADXML CHANNEL_CALLSTATE CUSTOM " +
                "sofia::register sofia::expire sofia::unregister conference::maintenance");
        while (!cr.isOk()) {
            cr = client.setEventSubscriptions("plain", "heartbeat PRESENCE_IN RELOADXML CHANNEL_CALLSTATE CUSTOM " +
                "sofia::register sofia::expire sofia::unregister conference::maintenance");
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                java.util.logging.Logger.getLogger(FSClient.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        log.info("Client connected ..");
        while (!client.isConnected()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                java.util.logging.Logger.getLogger(FSClient.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        mjUA.ConnectionExists ();
    }
    
    /**
     * Each call replaces the client and listener with new ones; a failed connect is logged and
     * returns normally without subscribing.
     */
    public void do_connect () throws InterruptedException{
        
        client = new ExtendedClient();
        client.addEventListener(new EslEventListener());
        log.info("Client connecting ..");
        try {
            client.connect(host, port, password, timeout);
        } catch (InboundConnectionFailure e) {
            log.error("Connect failed", e);
            return;
        }
        log.info("Client connected ..");

        client.setEventSubscriptions("plain", 
                "heartbeat PRESENCE_IN RELOADXML CHANNEL_CALLSTATE " +
                "SERVER_DISCONNECTED CLIENT_DISCONNECTED " +
                "CUSTOM sofia::register sofia::expire sofia::unregister conference::maintenance");
    }

    public void close_client () {
        stopHeartBeatThread ();
        client.close ();
    }
    
    /**
     * The heartbeat runs as a daemon thread at maximum priority, so it does not keep the JVM
     * alive, and it gets the current client plus the connection settings.
     */
    public void startHeartBeatThread () {
        hbThread = new HeartbeatThread (client, host, port, password);
        Thrd = new Thread(hbThread, "heartbeat");
        Thrd.setDaemon(true);
        Thrd.setPriority(Thread.MAX_PRIORITY);
        Thrd.start();
    }
    
    /**
     * The old heartbeat is only asked to shut down; the new one starts without waiting for it.
     */
    public void restartHeartBeatThread () {
        stopHeartBeatThread ();
        startHeartBeatThread ();
    }
    
    public void stopHeartBeatThread () {
        if (hbThread != null) {
            hbThread.shutdown();
        }
    }
 
    /**
     * Returns the reply to a raw socket command; send returns the synchronous api reply message,
     * while send_bg uses the asynchronous call and returns only a String.
     */
    public EslMessage send_cmd (String msg) {
        CommandResponse response = client.sendCommand (msg);            
        return response.getResponse();
    }
    
    public EslMessage send (String msg, String arg) {
        return client.sendSyncApiCommand (msg, arg);
    }  
  
    public String send_bg (String msg, String arg) {
        return client.sendAsyncApiCommand (msg, arg);
    }   

}
