/*
 * Declares the callbacks a FreeSWITCH event socket listener implements: one for general events,
 * one for background job results, one for Netty transport exceptions, and several conference
 * notifications. Each conference notification carries the member's unique ID, the conference name
 * and size, and the raw event.
 */
package org.tordelio.esl.client;

import org.freeswitch.esl.client.transport.event.EslEvent;
import org.jboss.netty.channel.ExceptionEvent;

public interface IEslEventListener {

    public void eventReceived(EslEvent event);
    public void backgroundJobResultReceived(EslEvent event);
    public void exceptionCaught(ExceptionEvent event);

    public void conferenceEventJoin(String uniqueId, String confName, int confSize, EslEvent event);
    public void conferenceEventLeave(String uniqueId, String confName, int confSize, EslEvent event);
    public void conferenceEventMute(String uniqueId, String confName, int confSize, EslEvent event);
    public void conferenceEventUnMute(String uniqueId, String confName, int confSize, EslEvent event);
    /**
     * Unlike the other conference callbacks, this one also receives the action name as a separate
     * string.
     */
    public void conferenceEventAction(String uniqueId, String confName, int confSize, String action, EslEvent event);
    public void conferenceEventTransfer(String uniqueId, String confName, int confSize, EslEvent event);
    public void conferenceEventThreadRun(String uniqueId, String confName, int confSize, EslEvent event);
    public void conferenceEventRecord(String uniqueId, String confName, int confSize, EslEvent event);
    public void conferenceEventPlayFile(String uniqueId, String confName, int confSize, EslEvent event);

}
