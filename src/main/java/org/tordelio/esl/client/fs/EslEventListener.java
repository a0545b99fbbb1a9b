/*
 * Turns FreeSWITCH event socket events into updates of the shared user, conference and window
 * state reached through GlobalVars. eventReceived does the real work: it switches on the
 * Event-Name header and, for CUSTOM events, on Event-Subclass. It looks users up by auth name,
 * updates their status and microphone flags, adds or removes conference members and tabs, and
 * sends follow-up commands through FS_commands. The conference callbacks only log. exceptionCaught
 * separates connection loss from other errors. Most branches use the user lookup result without a
 * null check, so users named in events are expected to be already known.
 */
package org.tordelio.esl.client.fs;

import components.ChatPanel;
import components.RecordPanel;
import components.Translite;

import java.io.IOException;
import java.net.NoRouteToHostException;
import java.util.Map;

import org.tordelio.esl.client.IEslEventListener;
import org.freeswitch.esl.client.transport.event.EslEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sip.audio.PlayAudio;
import sip.client.Conference;
import sip.client.GlobalVars;
import sip.client.Header;
import sip.client.User;
import sip.ui.Settings;

public class EslEventListener implements IEslEventListener, Header {

    private final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * Sound clip loaded from the /media/sound/ classpath folder when someone enters the default
     * conference while the local user is busy.
     */
    static final String CLIP_ON = "on.wav";
    Thread Thrd;
    /**
     * Player for the alert clip started by add-member; eventReceived clears it at the start of
     * every call, so afterwards it is non-null only if the current event started the clip.
     */
    PlayAudio thrdOn;
    
    /**
     * Switches the main window to the recording panel registered for this file name, if there is
     * one, then refreshes the recording name and enables the play panel even when no panel
     * matched.
     */
    private void HandlePlay (String file) {
        RecordPanel rp = GlobalVars.FindRecordPanelByFilename (file);
        if (rp != null) {
            GlobalVars.Main.setAudio(rp);
        }
        GlobalVars.Main.setRecName();
        GlobalVars.Main.setPlayPanelEnabled(true);        
    }

    /**
     * Header values are read from the map without null checks, so a header that a branch needs but
     * the event lacks throws out of this method, except in the PRESENCE_IN branch, which catches
     * it.
     */
    @Override
    public void eventReceived(EslEvent event) {
        
        // Reset before the window check, so even a dropped event leaves no player from an earlier
        // event here.
        thrdOn = null;
        // Events that arrive before the main window exists are dropped entirely, including the
        // final log line.
        if(GlobalVars.Main != null) {
            // extra is the user whose URI matches the special phone setting, or null; when it is
            // set, the local user's conference joins and leaves are mirrored onto it.
            User extra = GlobalVars.getUserByURI(Settings.getInstance().getSpecPhone());
            Map<String, String> headers = event.getEventHeaders();

            String eName = headers.get("Event-Name");
            // A missing Event-Name makes this String switch throw a NullPointerException; event
            // names with no case only reach the log line.
            switch (eName) {
                case "PRESENCE_IN":
                    // Any failure in this branch, such as a missing header or an unknown user, is
                    // only logged as a warning.
                    try {
                        //status 5 - P2P
                        //status 6 - P2P
                        int status;
                        // Call direction picks the provisional status: outbound maps to OUTCOMING,
                        // anything else, including other values, to INCOMING.
                        if (headers.get("presence-call-direction").equals("outbound")) {
                            status = OUTCOMING;
                        } else {
                            status = INCOMING;
                        }
                        // The auth name is the part of the from header before the first @, e.g.
                        // 1001@host gives 1001.
                        String usrname = headers.get("from").split("\\@")[0];
                        User U = GlobalVars.getUserByAuthName(usrname);
                        String state = headers.get("status");
                        // A hangup replaces the direction-based status with ONLINE and may also
                        // mark the call's chat panel as rejected.
                        if (state.equals("CS_HANGUP")) {
                            String uuid=headers.get("Unique-ID");    
                            String cause = headers.get("Hangup-Cause");
                            ChatPanel CP = GlobalVars.getCPByUUID(uuid);
                            if (CP != null) {
                                if (cause.equals("NO_ANSWER") || cause.equals("USER_BUSY") || cause.equals("CALL_REJECTED")) {
                                    // Only calls that never connected are reported as failed; the
                                    // hangup of an established call leaves the panel as it is.
                                    if (!CP.getConnected()) {
                                        CP.rejected();
                                        GlobalVars.LogM(1, ">>> Вызов абонента " + CP.getUser().getName()+ " не удался.");
                                    }
                                }
                            }
                            status = ONLINE;
                        }
                        if (!U.equals(GlobalVars.MainUser)) {//если не свой
                            // A user already in a conference (ON_PHONE) keeps that status, so
                            // presence updates do not overwrite conference state.
                            if (U.getStatus()!=ON_PHONE) {
                                U.setStatus(status);   //если не в конфе
                            }
                        }
                    } catch(Exception e) {
                        log.warn("PRESENCE_IN not handled: {}", e.toString());
                    }                        
                    break;
                // A missing Event-Subclass throws here; subclasses with no case are ignored.
                case "CUSTOM":
                    switch (headers.get("Event-Subclass")) {
                        // Registration stores the SIP call-id and lifts an OFFLINE user to ONLINE
                        // while keeping any other status; prevStatus is taken first so the online
                        // alert fires only for users who were offline.
                        case "sofia::register":
                        {
                            String name = headers.get("from-user");
                            String call_id = headers.get("call-id");
                            User U = GlobalVars.getUserByAuthName(name);
                            U.setCallID(call_id);
                            int prevStatus = U.getStatus();
                            if(U.getStatus()==OFFLINE) {
                                U.setStatus(ONLINE);
                            }
                            if(GlobalVars.Main != null) {
                                // The alert goes only to dispatchers or technicians other than the
                                // local user, and only when the check-user setting is on.
                                if(U.isDispatcher() || U.isTechnician()) {
                                    if(Settings.getInstance().getCheckUser() && !U.equals(GlobalVars.MainUser)) {
                                        if(prevStatus==OFFLINE) {
                                            GlobalVars.Main.showMsg(U.getName()+" в сети!", GlobalVars.Main.ALERT_ICON);
                                        }
                                    }
                                }
                                // The local user's own registration state is shown by the icon on
                                // the name label.
                                if(U.equals(GlobalVars.MainUser)) {
                                    GlobalVars.Main.MNameLabel.setIcon(GlobalVars.Main.ONLINE_ICON);
                                }
                                GlobalVars.Main.ShowHide ();
                            }
                            break;
                        }
                        // Unregistering always sets OFFLINE; unlike register, the offline alert is
                        // shown without checking the previous status, so it appears even for a
                        // user already offline.
                        case "sofia::unregister":
                        {
                            String name = headers.get("from-user");
                            User U = GlobalVars.getUserByAuthName(name);
                            U.setStatus(OFFLINE);
                            if(GlobalVars.Main != null) {
                                if(U.isDispatcher() || U.isTechnician()) {
                                    if(Settings.getInstance().getCheckUser() && !U.equals(GlobalVars.MainUser)) {
                                        GlobalVars.Main.showMsg(U.getName()+" не в сети!", GlobalVars.Main.ALERT_ICON);
                                    }
                                }
                                if(U.equals(GlobalVars.MainUser)) {
                                    GlobalVars.Main.MNameLabel.setIcon(GlobalVars.Main.OFFLINE_ICON);
                                }
                                GlobalVars.Main.ShowHide ();
                            }
                            break;
                        }
                        // Handled like unregister, except that the auth name is read from the user
                        // header instead of from-user.
                        case "sofia::expire":
                        {
                            String name = headers.get("user");
                            User U = GlobalVars.getUserByAuthName(name);
                            U.setStatus(OFFLINE);
                            if(GlobalVars.Main != null) {
                                if(U.isDispatcher() || U.isTechnician()) {
                                    if(Settings.getInstance().getCheckUser() && !U.equals(GlobalVars.MainUser)) {
                                        GlobalVars.Main.showMsg(U.getName()+" не в сети!", GlobalVars.Main.ALERT_ICON);
                                    }
                                }
                                if(U.equals(GlobalVars.MainUser)) {
                                    GlobalVars.Main.MNameLabel.setIcon(GlobalVars.Main.OFFLINE_ICON);
                                }
                                GlobalVars.Main.ShowHide ();
                            }
                            break;
                        }
                        case "conference::maintenance":        //action - add-member/del-member/recording-start/
                        {
                            String action = headers.get("Action");
                            User U;
                            int member_id, mute, talk;
                            String name;
                            Conference C = null;

                            // Only member and playback actions resolve a conference; for any other
                            // action C stays null and the event is skipped, so no tab is created
                            // for such actions.
                            if (action.equals("add-member") || action.equals("del-member") || action.equals("mute-member") 
                                    || action.equals("unmute-member") || action.equals("start-talking") || action.equals("stop-talking")
                                    || action.equals("play-file-member") || action.equals("play-file") || action.equals("transfer"))
                            {
                                // The transliterated name is used only if a new Conference must be
                                // created; the lookup uses the raw FreeSWITCH name.
                                String Conf_name = Translite.trans (headers.get("Conference-Name"), true);
                                C = GlobalVars.getConfByName(headers.get("Conference-Name")); //по имени FreeSWITCH: вкладку могли переименовать
                                // The first member event for an unknown conference creates a
                                // Conference with a fresh ID and adds its tab before the action
                                // itself is processed.
                                if(C==null) {
                                    C = new Conference(Conf_name);
                                    C.createID();
                                    GlobalVars.Main.AddConfTab(C, false);
                                }
                            }

                            if(C!=null) {
                                switch(action) {
                                    // A transfer only marks a user other than the local one as
                                    // ON_PHONE; it does not add them to C.
                                    case "transfer":
                                    {
                                        // Channel-Presence-ID has the form user@domain; if it is
                                        // missing, split throws on null and the catch falls back
                                        // to the caller ID number. Each member action repeats this
                                        // fallback.
                                        try {
                                            name = headers.get("Channel-Presence-ID").split("\\@")[0];     //иначе берём номер звонящего
                                        } catch(Exception e) {
                                            name = headers.get("Caller-Caller-ID-Number");
                                        }
                                        U = GlobalVars.getUserByAuthName(name);
                                        if (!U.equals(GlobalVars.MainUser)) {
                                            U.setStatus(ON_PHONE);
                                        }
                                        break;
                                    }                                            
                                    case "add-member":
                                    {
                                        try {
                                            name = headers.get("Channel-Presence-ID").split("\\@")[0];     //иначе берём номер звонящего
                                        } catch(Exception e) {
                                            name = headers.get("Caller-Caller-ID-Number");
                                        }
                                        // Member-ID must be a decimal integer; otherwise parseInt
                                        // throws NumberFormatException, which nothing in this
                                        // method catches.
                                        member_id = Integer.parseInt(headers.get("Member-ID"));
                                        // Speak true maps to MIC_ON, otherwise MIC_OFF; Talking
                                        // true maps to TALKING, otherwise ON_PHONE. A missing
                                        // header throws on equals.
                                        mute = headers.get("Speak").equals("true")? MIC_ON:MIC_OFF;
                                        talk = headers.get("Talking").equals("true")? TALKING:ON_PHONE;
                                        U = GlobalVars.getUserByAuthName(name);
                                        U.setMic(mute);
                                        // addUser may return null; then no panel gets the member
                                        // ID or connected state, but the remaining join steps
                                        // still run.
                                        ChatPanel CP = C.addUser(U);
                                        if(CP!=null) {
                                            CP.setMemberID(member_id);
                                            CP.setConnected();
                                            CP.setRejected(false);
                                        }
                                        U.removeRejectNonConnect();
                                        if (U.equals(GlobalVars.MainUser)) {     //добавился я  
                                            // When the local microphone flag is off, the local
                                            // user is muted or unmuted in C to match this event's
                                            // Speak value.
                                            if(!GlobalVars.MicOn) {
                                                if (mute == MIC_OFF) {
                                                    FS_commands.mute (GlobalVars.MainUser, C);
                                                } else if (mute == MIC_ON) {
                                                    FS_commands.unmute (GlobalVars.MainUser, C);
                                                }
                                            }
                                            // The special phone follows the local user into the
                                            // conference just joined.
                                            if(extra!=null) {
                                                FS_commands.transfer(extra, C);
                                            }
                                            GlobalVars.markConfTab(C, true);
                                        } else if(C.equals(DEF_CONF) && !C.contains(GlobalVars.MainUser)) {
                                            if(GlobalVars.MainUser.isDispatcher()||GlobalVars.MainUser.isTechnician()) {
                                                boolean busy = GlobalVars.MainUser.busy();
                                                if (busy) {
                                                    thrdOn=new PlayAudio(getClass().getResource("/media/sound/"+CLIP_ON), Settings.getInstance().getSoundMixer(), false);
                                                    thrdOn.start();
                                                    GlobalVars.Main.showMsg("<html>В диспетчерскую вошел<br>"+U.getName(), GlobalVars.Main.ALERT_ICON);
                                                } else {
                                                    if (Settings.getInstance().getAutoAdd()) {
                                                        FS_commands.transfer(GlobalVars.MainUser, DEF_CONF);
                                                        if (extra != null) {
                                                            FS_commands.transfer(extra, DEF_CONF);
                                                        }                                                    
                                                    }
                                                }
                                            }
                                        }
                                        GlobalVars.LogM(1, ">>> Абонент " + U.getName()+ " добавлен в конференцию " + C.getName() + ".");
                                        // The status derived from Talking is applied last, after
                                        // any transfers sent above.
                                        if (!U.equals(GlobalVars.MainUser)) {//если не свой
                                            U.setStatus(talk);
                                        }
                                        break;
                                    }
                                    case "del-member":
                                    {
                                        try {
                                            name = headers.get("Channel-Presence-ID").split("\\@")[0];     //иначе берём номер звонящего
                                        } catch(Exception e) {
                                            name = headers.get("Caller-Caller-ID-Number");
                                        }
                                        U = GlobalVars.getUserByAuthName(name);
                                        // Leaving resets the member's mic flag to MIC_ON.
                                        U.setMic(MIC_ON);
                                        if (U.equals(GlobalVars.MainUser)) {     //удалился я
                                            // When the local user leaves, the special phone is
                                            // disconnected from the same conference and playback
                                            // in the conference is disabled.
                                            if(extra!=null) {
                                                FS_commands.disconnect(extra, C);
                                            }
                                            GlobalVars.Main.RefreshPlayPanelEnabled();  //запрещаем проигрывание в конфе
                                            GlobalVars.markConfTab(C, false);
                                        }
                                        // The user is removed only if still listed, so a repeated
                                        // del-member for the same user does not call deleteUser
                                        // again.
                                        if (C.contains (U)) {
                                            C.deleteUser(U);
                                        }                                        
                                        GlobalVars.LogM(1, ">>> Завершение вызов абонента " + U.getName()+ " в конференцию " + C.getName() + ".");
                                        // If the local user is still in the default conference
                                        // after this departure and isOnlyMainUsers holds for the
                                        // leaving user, the local user is disconnected as well.
                                        if (C.equals(GlobalVars.DEF_CONF) && (C.contains(GlobalVars.MainUser))) {
                                            if(C.isOnlyMainUsers(U)) {
                                                FS_commands.disconnect(GlobalVars.MainUser, C);
                                            }
                                        }
                                        // A conference left with at most one member is marked
                                        // ready; e.g. with 2 members, one leaves, the count
                                        // becomes 1 and setReady(true) runs.
                                        if(C.getCount()<=1) {
                                            C.setReady(true);
                                        }
                                        break;
                                    }
                                    // Muting also sets the status to ON_PHONE, which clears
                                    // TALKING; unlike add-member, this applies to the local user
                                    // too.
                                    case "mute-member":
                                    {
                                        try {
                                            name = headers.get("Channel-Presence-ID").split("\\@")[0];     //иначе берём номер звонящего
                                        } catch(Exception e) {
                                            name = headers.get("Caller-Caller-ID-Number");
                                        }
                                        U = GlobalVars.getUserByAuthName(name);
                                        U.setMic(MIC_OFF);
                                        U.setStatus(ON_PHONE);
                                        GlobalVars.LogM(1, ">>> Микрофон абонента " + U.getName()+ " отключен.");
                                        break;
                                    }                                           
                                    // Unmute changes only the mic flag; the talking status waits
                                    // for start-talking.
                                    case "unmute-member":
                                    {
                                        try {
                                            name = headers.get("Channel-Presence-ID").split("\\@")[0];     //иначе берём номер звонящего
                                        } catch(Exception e) {
                                            name = headers.get("Caller-Caller-ID-Number");
                                        }
                                        U = GlobalVars.getUserByAuthName(name);
                                        U.setMic(MIC_ON);
                                        GlobalVars.LogM(1, ">>> Микрофон абонента " + U.getName()+ " включен.");
                                        break;
                                    }
                                    // When the speaker is the special phone, the local user is
                                    // marked TALKING too; stop-talking mirrors this with ON_PHONE.
                                    case "start-talking":
                                    {
                                        try {
                                            name = headers.get("Channel-Presence-ID").split("\\@")[0];     //иначе берём номер звонящего
                                        } catch(Exception e) {
                                            name = headers.get("Caller-Caller-ID-Number");
                                        }
                                        U = GlobalVars.getUserByAuthName(name);
                                        if(U.equals(extra)) {
                                            GlobalVars.MainUser.setStatus(TALKING);
                                        }
                                        U.setStatus(TALKING);
                                        break;
                                    }
                                    // Stopping talk returns the member to ON_PHONE rather than
                                    // ONLINE, since they are still in the conference.
                                    case "stop-talking":
                                    {
                                        try {
                                            name = headers.get("Channel-Presence-ID").split("\\@")[0];     //иначе берём номер звонящего
                                        } catch(Exception e) {
                                            name = headers.get("Caller-Caller-ID-Number");
                                        }
                                        U = GlobalVars.getUserByAuthName(name);
                                        if(U.equals(extra)) {
                                            GlobalVars.MainUser.setStatus(ON_PHONE);
                                        }
                                        U.setStatus(ON_PHONE);
                                        break;
                                    }
                                    // Both playback actions are handled alike, from the File
                                    // header.
                                    case "play-file-member":
                                        String file = headers.get("File");
                                        HandlePlay (file);
                                        break;
                                    case "play-file":
                                        // file was declared under the previous case label; all
                                        // cases of a switch share one scope, so here it is only
                                        // assigned.
                                        file = headers.get("File");
                                        HandlePlay (file);
                                        break;
                                }
                            }
                            break;
                        }
                    } 
                    break;
               // After a configuration reload, users and conferences are requested again and the
               // local user is rebound to the fresh entry with the same auth name, if one exists.
               // The tree is then rebuilt and sorted before the RELOADXML flag is set.
               case "RELOADXML":
                    FS_commands.loadUsers();
                    FS_commands.conference_list();
                    User U = GlobalVars.spec_getUserByAuthName(GlobalVars.MainUser.getAuth_Name());         //get MainUser by auth_name (для списка)
                    if (U != null) {
                        GlobalVars.setMainUser(U);
                    }
                    GlobalVars.Main.RefreshTree();
                    GlobalVars.SortTree(GlobalVars.Main.getTreeRoot(), true);
                    GlobalVars.Main.ShowHide ();
                    GlobalVars.RELOADXML = true;
                    break;
                // Same rejected-call handling as the PRESENCE_IN hangup path, but keyed on
                // Channel-State and without a try, so a missing Hangup-Cause for a known panel
                // throws out of eventReceived.
                case "CHANNEL_CALLSTATE":
                    String state = headers.get("Channel-State");
                    if (state.equals("CS_HANGUP")) {
                        String uuid=headers.get("Unique-ID");    
                        String cause = headers.get("Hangup-Cause");
                        ChatPanel CP = GlobalVars.getCPByUUID(uuid);
                        if (CP != null) {
                            if (cause.equals("NO_ANSWER") || cause.equals("USER_BUSY") || cause.equals("CALL_REJECTED")) {
                                if (!CP.getConnected()) {
                                    CP.rejected();
                                    GlobalVars.LogM(1, ">>> Вызов абонента " + CP.getUser().getName()+ " не удался.");
                                }
                            }
                        }
                    }
                    break;
            }
            // Reached only if no branch threw; the raw event is logged after it has been
            // processed.
            log.info("Event received [{}]", event);
        }
    }

    /**
     * Background job results are only logged, not parsed.
     */
    @Override
    public void backgroundJobResultReceived(EslEvent event) {
        log.info("Background job result received [{}]", event);
    }

    /**
     * This and the other conference callbacks only log the event; conference state changes come
     * from conference::maintenance events in eventReceived.
     */
    @Override
    public void conferenceEventJoin(String uniqueId, String confName, int confSize, EslEvent event) {
        log.info("Event received [{}]", event);
    }

    @Override
    public void conferenceEventLeave(String uniqueId, String confName, int confSize, EslEvent event) {
        log.info("Event received [{}]", event);
    }

    @Override
    public void conferenceEventMute(String uniqueId, String confName, int confSize, EslEvent event) {
        log.info("Event received [{}]", event);
    }

    @Override
    public void conferenceEventUnMute(String uniqueId, String confName, int confSize, EslEvent event) {
        log.info("Event received [{}]", event);
    }

    @Override
    public void conferenceEventAction(String uniqueId, String confName, int confSize, String action, EslEvent event) {
        log.info("Event received [{}]", event);
    }

    @Override
    public void conferenceEventTransfer(String uniqueId, String confName, int confSize, EslEvent event) {
        log.info("Event received [{}]", event);
    }

    @Override
    public void conferenceEventThreadRun(String uniqueId, String confName, int confSize, EslEvent event) {
        log.info("Event received [{}]", event);
    }

    @Override
    public void conferenceEventPlayFile(String uniqueId, String confName, int confSize, EslEvent event) {
        log.info("Event received [{}]", event);
    }

    /**
     * Exceptions are matched by simple class name, so only classes named exactly IOException or
     * NoRouteToHostException count as connection loss; subclasses with other names are logged. On
     * connection loss the application shuts down only when GlobalVars.restore is set; otherwise
     * nothing happens.
     */
    @Override
    public void exceptionCaught(ExceptionEvent event) {
        if (!event.getCause().getClass().getSimpleName().equals(IOException.class.getSimpleName()) &&
            !event.getCause().getClass().getSimpleName().equals(NoRouteToHostException.class.getSimpleName()))
        {
            log.info("EEL error: [{}]", event);
        } else {
            if (GlobalVars.restore) {
                GlobalVars.ShutDown ();
            }
        }
    }

     /**
      * Logs only, like the other conference callbacks.
      */
     @Override
    public void conferenceEventRecord(String uniqueId, String confName, int confSize, EslEvent event) {
        log.info("Event received [{}]", event);
    }
    
}
