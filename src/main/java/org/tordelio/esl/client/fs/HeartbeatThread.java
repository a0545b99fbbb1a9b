package org.tordelio.esl.client.fs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sip.client.GlobalVars;

/**
 * Следит за соединением ESL и восстанавливает его (FSClient.reset) после потери сервера
 */
public class HeartbeatThread implements Runnable {

    private final Logger log = LoggerFactory.getLogger(getClass());
    private final ExtendedClient client;
    private final String host;
    private final int port;
    private volatile boolean running = true;

    // Пароль не нужен: соединение восстанавливает FSClient.reset() со своими параметрами
    public HeartbeatThread(ExtendedClient client, String host, int port, String password) {
        this.client = client;
        this.host = host;
        this.port = port;
    }

    @Override
    public void run() {
        while (running) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return;
            }
            // Восстанавливаем только в работающей программе: reset() вызывает mjUA.ConnectionExists()
            if (running && !client.isConnected() && GlobalVars.Main != null) {
                try {
                    log.info("Reconnecting to {}:{}", host, port);
                    GlobalVars.client.reset();
                } catch (Exception e) {
                    log.info("Server {}:{} is not available yet: {}", host, port, e.getMessage());
                }
            }
        }
    }

    public void shutdown() {
        running = false;
    }
}
