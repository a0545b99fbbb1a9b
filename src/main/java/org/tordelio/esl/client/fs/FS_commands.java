/*
 * Drives a FreeSWITCH server through event socket API commands sent on GlobalVars.client, and
 * keeps the shared GlobalVars user, group and conference lists in step with it. loadUsers rebuilds
 * the directory picture: it resets the static GList, lets collect_data fill it while each user is
 * queried, and then merges users and groups into the global lists. The conference methods build
 * "conference <id> ..." commands from the conference id's user part and the member id stored on
 * each ChatPanel. Calls into conferences are originated in the background with a uuid from
 * create_uuid, which is stored on the panel so a pending leg can be killed later. Most methods
 * skip work when disconnected and ignore IllegalStateException from send.
 */
package org.tordelio.esl.client.fs;

import components.ChatPanel;
import components.Translite;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.freeswitch.esl.client.transport.message.EslHeaders;
import org.freeswitch.esl.client.transport.message.EslMessage;
import org.zoolu.sip.address.SipURL;

import sip.client.Conference;
import sip.client.GlobalVars;
import sip.client.Group;
import sip.client.Header;
import sip.client.User;
import sip.ui.Settings;
import sip.ui.mjUA;

/**
 * Constants such as OFFLINE, ONLINE, MIC_ON, TALKING, NO_GROUP and DEF_CONF are used unqualified
 * here, so they come from the Header interface.
 */
public class FS_commands implements Header {

    /**
     * Groups met during the current loadUsers pass; collect_data adds new names and reuses the
     * stored instance for repeats, so all users of one group share one Group object.
     */
    private static ArrayList<Group> GList;

    /**
     * Returns true once list_users has been parsed and merged, false when the reply has no "+OK"
     * line after its first line; GlobalVars.UserList and GroupList are then left untouched apart
     * from the Old snapshots.
     */
    public static boolean loadUsers() {
        // The Old lists are element copies made before any change, so callers can compare the
        // previous membership with the merged result.
        GlobalVars.OldUserList = new ArrayList<>();
        for (User U : GlobalVars.UserList) {
            GlobalVars.OldUserList.add(U);
        }
        GlobalVars.OldGroupList = new ArrayList<>();
        for (Group G : GlobalVars.GroupList) {
            GlobalVars.OldGroupList.add(G);
        }
        GList = new ArrayList<>();
        ArrayList<Group> DelG = new ArrayList<>();
        ArrayList<User> UList = new ArrayList<>();
        ArrayList<User> DelU = new ArrayList<>();
        boolean exists = false;
        // Repeats the request without delay until "true" appears after the first character; the
        // body list prints as "[true]", so "true" sits at index 1 and ends the loop. The caller
        // blocks while the module is absent.
        while (!exists) {
            EslMessage resp = GlobalVars.client.send("module_exists mod_sofia", "");
            exists = resp.getBodyLines().toString().indexOf("true") > 0;
        }
        EslMessage resp = GlobalVars.client.send("list_users", "");
        List<String> list = resp.getBodyLines();
        String line;
        if (list.indexOf("+OK") > 0) {
            // Starts at index 1, skipping the header line, and stops at the first empty line.
            for (int i = 1; i < list.size(); i++) {
                line = list.get(i);
                if (line.isEmpty()) {
                    break;
                }
                // Pipe fields used: 0 is the auth name, 1 the context, 2 the domain, 4 the contact
                // and 6 the display name. A line
                // "1001|default|dom|x|error/user_not_registered|..." yields an OFFLINE user with
                // URI sip:1001@dom.
                String[] fields = line.split("\\|");
                int reged = fields[4].equals("error/user_not_registered") ? OFFLINE : ONLINE;
                String name;
                try {
                    // Any exception here, including a line with fewer than seven fields, falls
                    // back to the auth name as the display name.
                    name = GlobalVars.convertTo(fields[6]);
                } catch (Exception e) {
                    name = fields[0];
                }
                User U = new User(name, fields[0], "sip:" + fields[0] + '@' + fields[2], "labuda", null);
                U.setStatus(reged);
                U.setContext(fields[1]);
                // Sends further requests for this user (ring check and four user_data queries) and
                // adds its groups to GList.
                collect_data(U);
                UList.add(U);
            }
            // Removal runs in two passes, collecting first into DelU, so UserList is not modified
            // while it is being iterated.
            for (User U : GlobalVars.UserList) {
                if (!GlobalVars.containsURICheck(UList, U.getURI())) {
                    DelU.add(U);
                }
            }
            for (User U : DelU) {
                GlobalVars.UserList.remove(U);
            }
            // Users already known by URI are updated in place rather than replaced, so the object
            // held in UserList stays the same.
            for (User U : UList) {
                if (!GlobalVars.containsURICheck(GlobalVars.UserList, U.getURI())) {
                    GlobalVars.UserList.add(U);
                } else {
                    User Us = GlobalVars.getUserByURI(GlobalVars.UserList, U.getURI());
                    Us.setName(U.getName());
                    Us.setURI(U.getURI());
                    Us.setType(U.getType());
                    Us.setPass(U.getPass());
                    // The registration status from list_users is applied only when the stored user
                    // is not online, so a live status already set on it is kept.
                    if (!Us.online()) {
                        Us.setStatus(U.getStatus());
                    }
                    Us.setGroups(U.getGroupList());
                }
            }
            // Groups are synchronised the same way as users: drop those no longer in GList, then
            // add the new ones.
            for (Group G : GlobalVars.GroupList) {
                if (!G.in(GList)) {
                    DelG.add(G);
                }
            }
            for (Group G : DelG) {
                GlobalVars.GroupList.remove(G);
            }
            for (Group G : GList) {
                if (!G.in(GlobalVars.GroupList)) {
                    GlobalVars.GroupList.add(G);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Each user_data reply is accepted only when its first line has no "ERR"; on error the
     * matching User field keeps its current value.
     */
    private static void collect_data(User U) {
        U.setRing(ExistsRing(U));
        // Вначале запросим пароль для Auth
        EslMessage resp = GlobalVars.client.send("user_data", U.getAuth_Name() + "@" + U.getNameAddress().getAddress().getHost() + " param password");
        List<String> list = resp.getBodyLines();
        if (list.get(0).indexOf("ERR") < 0) {
            U.setPass(list.get(0));
        }
        resp = GlobalVars.client.send("user_data", U.getAuth_Name() + "@" + U.getNameAddress().getAddress().getHost() + " attr allow");
        list = resp.getBodyLines();
        if (list.get(0).indexOf("ERR") < 0) {
            U.setAllow(list.get(0).split(";"));
        }
        resp = GlobalVars.client.send("user_data", U.getAuth_Name() + "@" + U.getNameAddress().getAddress().getHost() + " attr role");
        list = resp.getBodyLines();
        if (list.get(0).indexOf("ERR") < 0) {
            // Only the roles "dispatcher" and "technician" change the type; any other role leaves
            // the type as constructed.
            if (list.get(0).equals("dispatcher")) {
                U.setType(DISPATCHER);
            }
            if (list.get(0).equals("technician")) {
                U.setType(TECHNICIAN);
            }
        }
        resp = GlobalVars.client.send("user_data", U.getAuth_Name() + "@" + U.getNameAddress().getAddress().getHost() + " attr groups");
        list = resp.getBodyLines();
        if (list.get(0).indexOf("ERR") < 0) {
            // Names are split on ';' and empty names skipped, so "A;;B" gives groups A and B; a
            // name already in GList is replaced by the stored instance found with getIndex.
            for (String gr_name : list.get(0).split("\\;")) {
                gr_name = GlobalVars.convertTo(gr_name);
                Group G = null;
                if (!gr_name.isEmpty()) {
                    G = new Group(gr_name);
                    if (!G.in(GList)) {
                        GList.add(G);
                    } else {
                        G = GList.get(G.getIndex(GList));
                    }
                }
                if (G != null) {
                    U.addGroup(G);
                }
            }
        }
        // Внесем в группу "Без группы" вне цикла
        if (U.getGroupList().isEmpty()) {
            if (!NO_GROUP.in(GList)) {
                GList.add(NO_GROUP);
            }
            U.addGroup(NO_GROUP);
        }
    }

    /**
     * Flushes inbound registrations on the internal profile for authname@host; a reply without
     * "OK" is only logged.
     */
    public static void unregister(User U) {
        try {
            String uri = U.getAuth_Name() + "@" + new SipURL(U.getURI()).getHost();
            String cmd = "sofia profile internal flush_inbound_reg " + uri + "";
            EslMessage resp = GlobalVars.client.send(cmd, "");
            List<String> list = resp.getBodyLines();
            String line = list.toString();
            if (line.indexOf("OK") < 0) {
                GlobalVars.client.log.error("Unregistration failed: [{}]", resp);
            }
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Registers every conference named in "conference list" that is not yet known; the name is the
     * second whitespace token of a line containing "Conference", and the name "0" is skipped.
     */
    public static void conference_list() {
        try {
            EslMessage resp = GlobalVars.client.send("conference list", "");
            List<String> list = resp.getBodyLines();
            for (String line : list) {
                if (line.indexOf("Conference") >= 0) {
                    String name = line.split("\\s")[1];
                    if (!name.equals("0")) {
                        if (GlobalVars.getConfByName(name) == null) {
                            Conference C = new Conference(name);
                            // The id is created from the raw server name before the display name
                            // is replaced by its transliteration.
                            C.createID();
                            C.setName(Translite.trans(name, true));
                            GlobalVars.ConfList.add(C);
                        }
                    }
                }
            }
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Reads the member list of one conference and attaches each member to C, updating the user's
     * status and mic state from the member flags.
     */
    public static void loadConference(Conference C) {
        String line;
        String command = "conference " + C.getId().getUserName() + " list";
        EslMessage resp = GlobalVars.client.send(command, "");
        List<String> list = resp.getBodyLines();
        // A first line with "not found" after its first character means the server has no such
        // conference, and nothing is changed.
        if (list.get(0).indexOf("not found") > 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            line = list.get(i);
            if (line.isEmpty()) {
                break;
            }
            // Member lines are ';' separated and need at least ten fields: 0 is the member id, 1
            // the channel name, 5 the flags.
            String[] fields = line.split("\\;");
            if (fields.length >= 10) {
                Pattern p = Pattern.compile("([^@/]+)(@.*)?$");
                Matcher m = p.matcher(fields[1]);
                // The pattern matches the last segment after the final '/', including any "@..."
                // part; "sofia/internal/1001@host" gives "1001@host", whose SIP user part 1001
                // selects the user.
                if (m.find()) {
                    String name = m.group();
                    // Flags containing "speak" mean MIC_ON, otherwise MIC_OFF; flags containing
                    // "talking" mean TALKING, otherwise ON_PHONE.
                    int mute = fields[5].indexOf("speak") >= 0 ? MIC_ON : MIC_OFF;
                    int talk = fields[5].indexOf("talking") >= 0 ? TALKING : ON_PHONE;
                    int id = Integer.parseInt(fields[0]);
                    SipURL URI = new SipURL(name);
                    User U = GlobalVars.getUserByAuthName(URI.getUserName());
                    // The main user's own status is not overwritten from the member list.
                    if (!U.equals(GlobalVars.MainUser)) {
                        U.setStatus(talk);
                    }
                    U.setMic(mute);
                    ChatPanel CP = C.addUser(U);
                    if (CP != null) {
                        CP.setMemberID(id);
                        CP.setConnected();
                    }
                    // When the main user takes part through this client rather than a phone, an
                    // active call only needs media started; without one, the server-side member is
                    // kicked by id and called again.
                    if (U.equals(GlobalVars.MainUser) && !Settings.getInstance().getUsePhone()) {
                        if (mjUA.getInstance().onCall()) {
                            mjUA.getInstance().startMedia();
                        } else {
                            kickByID(id, C);
                            call(U, C);
                        }
                    }
                }
            }
        }
    }

    /**
     * Originates a call to the main user's own registration that bridges to extension 100, and
     * returns true when send_bg returns a non-empty job id.
     */
    public static boolean TestCall() {
        try {
            EslMessage resp_uuid = GlobalVars.client.send("create_uuid", "");
            String name = GlobalVars.MainUser.getName();
            String uuid = resp_uuid.getBodyLines().get(0);
            String arg = "{"
                    + "originate_timeout=" + Settings.getInstance().getTimeout()
                    + ",origination_caller_id_name='" + name + "'"
                    + ",origination_caller_id_number=" + GlobalVars.MainUser.getAuth_Name()
                    + "}user/" + GlobalVars.MainUser.getAuth_Name() + " 100";
            String res = GlobalVars.client.send_bg("originate", arg);
            GlobalVars.LogM(1, ">>> Тестовый звонок");
            return !res.isEmpty(); // send_bg отдает Job-UUID принятой команды
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Hangs up every channel whose dialed extension is 100, the destination used by TestCall.
     */
    public static void disconnectTest() {
        if (GlobalVars.client.isConnected()) {
            try {
                String cmd = "hupall normal_clearing dialed_ext 100";
                GlobalVars.client.send(cmd, "");
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Does nothing for offline users or when disconnected, and only calls users not yet in C or
     * whose panel is marked rejected.
     */
    public static void call(User U, Conference C) {
        try {
            if (!U.online() || !GlobalVars.client.isConnected()) {
                return;
            }
            if (!C.contains(U) || C.getChatPanelByUser(U).getRejected()) {
                EslMessage resp_uuid = GlobalVars.client.send("create_uuid", "");
                String uuid = resp_uuid.getBodyLines().get(0);
                // Variables in {} apply to the whole originate, those in [] to a single leg. The
                // comma separates two endpoints: the user's registration with a fixed uuid and a
                // hangup hook, and a loopback leg delayed by leg_delay_start; the answered leg is
                // sent to the conference through the XML dialplan.
                String arg = "{"
                        + "originate_timeout=" + Settings.getInstance().getTimeout()
                        + ",origination_caller_id_name='" + C.getName() + "'"
                        + ",origination_caller_id_number=" + GlobalVars.MainUser.getAuth_Name()
                        + "}[origination_uuid=" + uuid + ",api_hangup_hook='originate loopback/" + U.getAuth_Name() + "/answered 0']"
                        + "user/" + U.getAuth_Name() + ","
                        + "[leg_delay_start=" + Settings.getInstance().getLeg_delay_start() + "]"
                        + "loopback/" + U.getAuth_Name() + "/alarm " + C.getId().getUserName() + " XML conference";
                GlobalVars.client.send_bg("originate", arg);
                // The panel keeps the uuid so hungup_conf can kill a leg that was never answered;
                // a previously rejected panel first gets setMic and rejected() called before
                // reuse.
                ChatPanel CP = C.addUser(U);
                if (CP != null) {
                    if (CP.getRejected()) {
                        CP.setMic();
                        CP.rejected();
                    }
                    CP.setTimeText("Соединение...");
                    CP.setUUID(uuid);
                }
                if (GlobalVars.Main != null) {
                    GlobalVars.LogM(1, ">>> Вызов абонента " + U.getName() + " в конференцию " + C.getName() + ".");
                }
            }
        } catch (IllegalStateException e) {
        }
    }

    /**
     * A user connected to another conference is moved by member id; when that reply lacks "OK", or
     * the user is in no conference, the user is called into dest instead.
     */
    public static void transfer(User U, Conference dest) {
        if (GlobalVars.client.isConnected()) {
            try {
                Conference from = GlobalVars.getConfByConnectedUser(U);
                if (from != null) {
                    String command = "conference " + from.getId().getUserName() + " transfer " + dest.getId().getUserName() + " " + from.getChatPanelByUser(U).getMemberID();
                    EslMessage resp = GlobalVars.client.send(command, "");
                    List<String> list = resp.getBodyLines();
                    try {
                        // The 250 ms pause runs before the reply is checked, so a fallback call
                        // starts at least that late.
                        Thread.sleep(250);
                    } catch (InterruptedException ex) {
                        GlobalVars.client.log.error("Error cought ", ex);
                    }
                    if (list.toString().indexOf("OK") < 0) { //source abonent in conference failed
                        FS_commands.call(U, dest);
                    }
                } else { // source abonent not in conference
                    FS_commands.call(U, dest);
                }
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * The mic state follows the outcome: MIC_OFF after a reply with "OK", MIC_ON after a failure,
     * which is written to both logs.
     */
    public static void mute(User U, Conference C) {
        if (GlobalVars.client.isConnected()) {
            try {
                String command = "conference " + C.getId().getUserName() + " mute " + C.getChatPanelByUser(U).getMemberID();
                EslMessage resp = GlobalVars.client.send(command, "");
                List<String> list = resp.getBodyLines();
                if (list.toString().indexOf("OK") < 0) {
                    GlobalVars.client.log.error("Mute failed: [{}]", resp.getHeaderValue(EslHeaders.Name.REPLY_TEXT));
                    GlobalVars.LogM(0, "Mute failed: " + resp.getHeaderValue(EslHeaders.Name.REPLY_TEXT));
                    U.setMic(MIC_ON);
                } else {
                    U.setMic(MIC_OFF);
                }
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Mirror of mute: MIC_ON on success, MIC_OFF on failure.
     */
    public static void unmute(User U, Conference C) {
        if (GlobalVars.client.isConnected()) {
            try {
                String command = "conference " + C.getId().getUserName() + " unmute " + C.getChatPanelByUser(U).getMemberID();
                EslMessage resp = GlobalVars.client.send(command, "");
                List<String> list = resp.getBodyLines();
                if (list.toString().indexOf("OK") < 0) {
                    GlobalVars.client.log.error("Unmute failed: [{}]", resp.getHeaderValue(EslHeaders.Name.REPLY_TEXT));
                    GlobalVars.LogM(0, "Unmute failed: " + resp.getHeaderValue(EslHeaders.Name.REPLY_TEXT));
                    U.setMic(MIC_OFF);
                } else {
                    U.setMic(MIC_ON);
                }
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Only the first body line is checked for "OK"; unlike most methods here, an
     * IllegalStateException is printed rather than ignored.
     */
    public static void kickByID(int id, Conference C) {
        if (GlobalVars.client.isConnected()) {
            try {
                String cmd = "conference " + C.getId().getUserName() + " kick " + id;
                EslMessage resp = GlobalVars.client.send(cmd, "");
                List<String> list = resp.getBodyLines();
                if (list.get(0).indexOf("OK") < 0) {
                    GlobalVars.client.log.error("Disconnect failed: [{}]", resp.getHeaderValue(EslHeaders.Name.REPLY_TEXT));
                    GlobalVars.LogM(0, "Disconnect failed: " + resp.getHeaderValue(EslHeaders.Name.REPLY_TEXT));
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Kicks by the member id stored on the user's panel, and only when C contains the user.
     */
    public static void disconnect(User U, Conference C) {
        if (C.contains(U)) {
            kickByID(C.getChatPanelByUser(U).getMemberID(), C);
        }
    }

    public static void uuid_kill(String UUID) {
        if (GlobalVars.client.isConnected()) {
            try {
                String cmd = "uuid_kill " + UUID;
                EslMessage resp = GlobalVars.client.send(cmd, "");
                List<String> list = resp.getBodyLines();
                if (list.toString().indexOf("OK") < 0) {
                    GlobalVars.client.log.error("UUID KILL failed: [{}]", resp.getHeaderValue(EslHeaders.Name.REPLY_TEXT));
                    GlobalVars.LogM(0, "UUID KILL failed: " + resp.getHeaderValue(EslHeaders.Name.REPLY_TEXT));
                }
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Skips offline users and the main user; call repeats the online check itself.
     */
    public static void call_all(Iterable<User> list, Conference C) {
        for (User U : list) {
            if (U.online() && !U.equals(GlobalVars.MainUser)) {
                FS_commands.call(U, C);
            }
        }
    }

    /**
     * First kicks all non-moderators at once, then handles each panel: the main user's panel in
     * DEF_CONF is kept, pending legs (uuid set, not connected) are killed by uuid and destroyed,
     * rejected panels are destroyed, and any other user is kicked by member id.
     */
    public static void hungup_conf(Conference C) {
        if (GlobalVars.client.isConnected()) {
            try {
                String command = "conference " + C.getId().getUserName() + " kick non_moderator";
                GlobalVars.client.send(command, "");
                for (ChatPanel CP : C.getList()) {
                    if (C.equals(DEF_CONF) && CP.getUser().equals(GlobalVars.MainUser)) {
                        continue;
                    }
                    if (!CP.getUUID().isEmpty() && !CP.getConnected()) {
                        uuid_kill(CP.getUUID());
                        CP.destroy();
                    } else if (CP.getRejected()) {
                        CP.destroy();
                    } else {
                        disconnect(CP.getUser(), C);
                    }
                }
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * With U null the file plays to the whole conference; otherwise the user's member id limits
     * playback to that member.
     */
    public static void play(Conference C, String file, User U) {
        if (GlobalVars.client.isConnected()) {
            try {
                String cmd;
                if (U == null) {
                    cmd = "conference " + C.getId().getUserName() + " play " + file;
                } else {
                    cmd = "conference " + C.getId().getUserName() + " play " + file + " " + C.getChatPanelByUser(U).getMemberID();
                }
                GlobalVars.client.send(cmd, "");
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * The member id is appended only when U is given, as in play.
     */
    public static void pause(Conference C, User U) {
        if (GlobalVars.client.isConnected()) {
            try {
                String cmd = "conference " + C.getId().getUserName() + " pause_play";
                if (U != null) {
                    cmd += " " + C.getChatPanelByUser(U).getMemberID();
                }
                GlobalVars.client.send(cmd, "");
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * all selects "stop all", otherwise "stop current"; a given user narrows it to that member id.
     */
    public static void stop(Conference C, User U, boolean all) {
        if (GlobalVars.client.isConnected()) {
            try {
                String current = all ? "all" : "current";
                String cmd = "conference " + C.getId().getUserName() + " stop " + current;
                if (U != null) {
                    cmd += " " + C.getChatPanelByUser(U).getMemberID();
                }
                GlobalVars.client.send(cmd, "");
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * The offset is appended as is, so a negative value is sent with its minus sign.
     */
    public static void file_seek(Conference C, long millisec, User U) {
        if (GlobalVars.client.isConnected()) {
            try {
                String cmd = "conference " + C.getId().getUserName() + " file_seek " + millisec;
                if (U != null) {
                    cmd += " " + C.getChatPanelByUser(U).getMemberID();
                }
                GlobalVars.client.send(cmd, "");
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * True only when the first reply line is exactly "true" for the auth name under the alarms
     * realm; false when disconnected. An IllegalStateException from send reaches the caller, here
     * also loadUsers through collect_data.
     */
    public static boolean ExistsRing(User U) {
        if (GlobalVars.client.isConnected()) {
            String cmd = "db exists/alarms/" + U.getAuth_Name();
            EslMessage resp = GlobalVars.client.send(cmd, "");
            List<String> list = resp.getBodyLines();
            return list.get(0).equals("true");
        }
        return false;
    }

    /**
     * Slot 0 stores the first fixed value; any other slot is inserted between the fixed prefix and
     * suffix of the second, so slot 3 yields "...4.3.7.0". The reply is not checked.
     */
    public static void EnableRing(User U, String addr, int slot) {
        String cmd;
        if (GlobalVars.client.isConnected()) {
            if (slot == 0) {
                cmd = "db insert/alarms/" + U.getAuth_Name() + "/" + addr + " .1.3.6.1.4.1.32109.1.1.0";
            } else {
                cmd = "db insert/alarms/" + U.getAuth_Name() + "/" + addr + " .1.3.6.1.4.1.32109.9999.4." + slot + ".7.0";
            }
            GlobalVars.client.send(cmd, "");
        }
    }

    /**
     * Deletes the user's alarms key and writes a failure to both logs when the first reply line
     * lacks "OK".
     */
    public static void DisableRing(User U) {
        if (GlobalVars.client.isConnected()) {
            String cmd = "db delete/alarms/" + U.getAuth_Name();
            EslMessage resp = GlobalVars.client.send(cmd, "");
            List<String> list = resp.getBodyLines();
            if (list.get(0).indexOf("OK") < 0) {
                GlobalVars.client.log.error("Отключение громкого боя неудалось: [{}]", resp.getHeaderValue(EslHeaders.Name.REPLY_TEXT));
                GlobalVars.LogM(0, "Отключение громкого боя неудалось: " + resp.getHeaderValue(EslHeaders.Name.REPLY_TEXT));
            }
        }
    }

    /**
     * Asks the server to reload its XML configuration; any exception is printed and ignored.
     */
    public static void reload() {
        try {
            String cmd = "reloadxml";
            GlobalVars.client.send(cmd, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like call but with a single sofia endpoint through the gateway, with no online check; the
     * profile is the main user's domain when auto proxy is on, else the configured proxy, and the
     * caller name is the main user's name.
     */
    public static void call_phone(User U, Conference C) {
        if (GlobalVars.client.isConnected()) {
            try {
                if (!C.contains(U) || C.getChatPanelByUser(U).getRejected()) {
                    EslMessage resp_uuid = GlobalVars.client.send("create_uuid", "");
                    String uuid = resp_uuid.getBodyLines().get(0);
                    // The uuid goes into the {} block here, applying to the only leg, and is
                    // stored on the panel as in call.
                    String profile = Settings.getInstance().getAutoProxy() ? GlobalVars.MainUser.getDomain() : Settings.getInstance().getProxy();
                    String gateway = GlobalVars.getGateway();
                    String arg = "{"
                            + "originate_timeout=" + Settings.getInstance().getTimeout()
                            + ",origination_caller_id_name='" + GlobalVars.MainUser.getName() + "'"
                            + ",origination_caller_id_number=" + GlobalVars.MainUser.getAuth_Name()
                            + ",origination_uuid=" + uuid
                            + "}"
                            + "sofia/" + profile + "/" + U.getAuth_Name() + "@" + gateway + " " + C.getId().getUserName() + " XML conference";
                    GlobalVars.client.send_bg("originate", arg);
                    ChatPanel CP = C.addUser(U);
                    if (CP != null) {
                        CP.setTimeText("Соединение...");
                        CP.setUUID(uuid);
                    }
                    GlobalVars.LogM(1, ">>> Вызов телефона " + U.getAuth_Name() + " в конференцию " + C.getName() + ".");
                }
            } catch (IllegalStateException e) {
            }
        }
    }
}
