/*
 * Extends the FreeSWITCH ESL inbound client with a connection check, a synchronous single-line
 * command call, and forwarding of channel exceptions to the program's own listener type. The
 * library's private channel field is read by reflection each time it is needed, so connect must
 * succeed before sendCommand or the exception forwarding can work.
 */
package org.tordelio.esl.client.fs;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.freeswitch.esl.client.inbound.Client;
import org.freeswitch.esl.client.inbound.InboundClientHandler;
import org.freeswitch.esl.client.inbound.InboundConnectionFailure;
import org.freeswitch.esl.client.transport.CommandResponse;
import org.freeswitch.esl.client.transport.event.EslEvent;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.tordelio.esl.client.IEslEventListener;

/**
 * Клиент ESL библиотеки FreeSWITCH с проверкой соединения, простыми командами
 * и передачей ошибок соединения слушателям программы
 */
public class ExtendedClient extends Client {

    /**
     * A copy-on-write list lets exceptions raised on network threads be delivered while listeners
     * are being added.
     */
    private final List<IEslEventListener> listeners = new CopyOnWriteArrayList<>();

    public boolean isConnected() {
        return canSend();
    }

    // Канал соединения библиотека не открывает наружу
    private Channel getChannel() {
        try {
            Field f = Client.class.getDeclaredField("channel");
            f.setAccessible(true);
            return (Channel) f.get(this);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field is rethrown as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void connect(String host, int port, String password, int timeoutSeconds) throws InboundConnectionFailure {
        super.connect(host, port, password, timeoutSeconds);
        // Ошибки соединения проходят через этот обработчик до обработчика библиотеки
        getChannel().getPipeline().addBefore("clientHandler", "exceptions", new SimpleChannelUpstreamHandler() {
            @Override
            public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
                for (IEslEventListener l : listeners) {
                    l.exceptionCaught(e);
                }
                // Listeners are told first, then the event is passed on so the library's own
                // handler still receives it.
                super.exceptionCaught(ctx, e);
            }
        });
    }

    // Потерянное соединение закрывать не нужно: выход без сервера не должен падать
    @Override
    public CommandResponse close() {
        return canSend() ? super.close() : null;
    }

    public CommandResponse sendCommand(String command) {
        if (!canSend()) {
            throw new IllegalStateException("Not connected to FreeSWITCH Event Socket");
        }
        Channel channel = getChannel();
        // The library handler is taken as the last pipeline stage, which the exception handler
        // inserted before it does not change.
        InboundClientHandler handler = (InboundClientHandler) channel.getPipeline().getLast();
        return new CommandResponse(command, handler.sendSyncSingleLineCommand(channel, command));
    }

    public void addEventListener(final IEslEventListener listener) {
        listeners.add(listener);
        // Each program listener is wrapped in a library listener that forwards events and
        // background job results, and is also kept in the list for exception delivery.
        super.addEventListener(new org.freeswitch.esl.client.IEslEventListener() {
            @Override
            public void eventReceived(EslEvent event) {
                listener.eventReceived(event);
            }

            @Override
            public void backgroundJobResultReceived(EslEvent event) {
                listener.backgroundJobResultReceived(event);
            }
        });
    }
}
