/*
 * Models a SIP user: a NameAddress that holds the display name and URI, plus an auth name,
 * password, role, client type, status, mic state, groups and allowed actions. equals and hashCode
 * use only naddr and auth_name. compareTo orders by auth name, then by display name. Several
 * methods scan the shared GlobalVars.ConfList and look up this user's chat panel in each
 * conference to refresh mic icons, end calls, or report whether the user is busy.
 */
package sip.client;

import components.ChatPanel;

import java.util.ArrayList;
import java.util.Objects;

import org.tordelio.esl.client.fs.FS_commands;
import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.address.SipURL;

public class User implements Header, Cloneable, Comparable {
    
    private NameAddress naddr;
    private String auth_name;
    private String Password;
    private int Status;
    private int Type;
    private ArrayList<Group> Groups;
    private int Mic;
    private int ClientType;
    private boolean Ring;
    private String CallID = "";
    
    private String[] allow;
    private String context;
    
    public void setContext(String str) { context = str; }
    public String getContext() { return context; }
    
    public void setRing(boolean bool) { Ring = bool; }
    public boolean getRing() { return Ring; }
    
    public void setAllow(String[] arr) { allow = arr; }
    public String[] getAllow() { return allow; }
    
    public boolean isDispatcher() { return getType() == DISPATCHER; }
    public boolean isTechnician() { return getType() == TECHNICIAN; }

    /**
     * A non-null GrID is used as is, not copied, so later addGroup or setGroups calls change the
     * caller's list. A null GrID gives a new empty list.
     */
    public User(String NewName, String Auth, String NewURI, String NewPass, ArrayList<Group> GrID) {
	naddr = new NameAddress(new SipURL(NewURI));
	naddr.setDisplayName(NewName);
        auth_name = Auth;
	Password = NewPass;
	Groups = new ArrayList<>();
	if (GrID != null) {
            Groups = GrID;
        }
	Status = OFFLINE;
	Mic = MIC_ON;
	Type = DEF_USER;
	ClientType = PROGRAM;
    }

    /**
     * Every status except OFFLINE counts as online, including CONNECTION.
     */
    public boolean online() {
	return (Status != OFFLINE);
    }
	
    public NameAddress getNameAddress() { return naddr; }
    public void setNameAddress(NameAddress new_naddr) { naddr = new_naddr; }

    public void setAuth_Name(String Name) { auth_name = Name; }
    public String getAuth_Name() { return auth_name; }

    /**
     * Resets the credentials and role to their defaults, but keeps the URI, groups, CallID, allow
     * and context.
     */
    public void Clear() {
        Password = "";
        naddr.removeDisplayName();
        Status = OFFLINE;
        Mic = MIC_ON;
        Type = DEF_USER;
        ClientType = PROGRAM;
        auth_name = "";
    }

    /**
     * Object.clone copies the fields shallowly, so the allow array is shared. The group list and
     * NameAddress are rebuilt so they can be changed separately. Note that setMic here also runs
     * the conference scan in setMic.
     */
    public User Clone() throws CloneNotSupportedException {
        User clone = (User) super.clone();
        clone.setNameAddress(new NameAddress(getName(), naddr.getAddress()));
        clone.Groups = new ArrayList<>(Groups);
        clone.setPass("");
        clone.setStatus(OFFLINE);
        clone.setMic(MIC_ON);
        clone.setType(DEF_USER);
        return clone;
    }
    
    public ArrayList<Group> getGroupList() {
	return Groups;
    }
	
    public void addGroup(Group Gr) {
        Groups.add(Gr);
    }
	
    public void setGroups(ArrayList<Group> G_list) {
        Groups.clear();
        for (Group G : G_list) {
            addGroup(G);
        }
    }
    
    public int getType() { return Type; }
    /**
     * A type with no case, such as MAIN, returns an empty string.
     */
    public String getStringType() {
	String type = "";
	switch (Type) {
            case DEF_USER:
                type = "Абонент";
                break;
            case DISPATCHER:
                type = "Диспетчер";
                break;
            case TECHNICIAN:
                type = "Техник";
                break;
	}
	return type;
    }
    
    /**
     * A client type with no case returns an empty string.
     */
    public String getStringClientType() {
	String type = "";
	switch (ClientType) {
            case UNKNOWN:
                type = "Неизвестно";
                break;
            case PHONE:
                type = "Телефон";
                break;
            case PROGRAM:
                type = "Программа";
                break;
	}
	return type;
    }
	
    public void setType(int NewType) { Type = NewType; }
    
    public int getClientType() { return ClientType; }
    public void setClientType(int NewType) { ClientType = NewType; }
    
    public String getURI() { return naddr.getAddress().toString(); }
    public void setURI(String NewURI) { naddr.setAddress(new SipURL(NewURI)); }
    
    public String getPass() { return Password; }
    public void setPass(String NewPass) { Password = NewPass; }
    
    public String getName() { return naddr.getDisplayName(); }
    public void setName(String NewName) { naddr.setDisplayName(NewName); }
    
    public String getDomain() { return naddr.getAddress().getHost(); }
	
    public int getStatus() { return Status; }
    public void setStatus(int NewStatus) { Status = NewStatus; }
	
    public int getMic() { return Mic; }
    /**
     * Every conference that contains this user also refreshes that user's chat panel mic
     * indicator.
     */
    public void setMic(int NewMic) {
	Mic = NewMic;
        for (Conference C : GlobalVars.ConfList) {
            if (C.contains(this))
                C.getChatPanelByUser(this).setMic();
        }
    }
    
    @Override
    public String toString() { return naddr.toString(); }
    
    /**
     * For each conference: a panel that has a UUID but is not connected has its channel killed and
     * is then destroyed. A rejected panel is only destroyed. Any other panel is disconnected
     * through the server. The UUID check runs first, so a rejected panel that is not connected and
     * has a UUID is still killed.
     */
    public void removeFromEverywhere() {
        for (Conference C : GlobalVars.ConfList) {
            if (C.contains(this)) {
                ChatPanel CP = C.getChatPanelByUser(this);
                if (!CP.getUUID().isEmpty() && !CP.getConnected()) {
                    FS_commands.uuid_kill(CP.getUUID());
                    CP.destroy();
                } else if (CP.getRejected()) {
                    CP.destroy();
                } else {
                    FS_commands.disconnect(this, C);
                }
            }            
        }
    }
    
    /**
     * Unlike removeFromEverywhere, this leaves connected participants alone and checks rejection
     * first.
     */
    public void removeRejectNonConnect() {
        for (Conference C : GlobalVars.ConfList) {
            if (C.contains(this)) {
                ChatPanel CP = C.getChatPanelByUser(this);
                if (CP.getRejected()) {
                   CP.destroy();
                } else if (!CP.getUUID().isEmpty() && !CP.getConnected()) {
                    FS_commands.uuid_kill(CP.getUUID());
                    CP.destroy();
                }

            }            
        }
    }
    
    /**
     * Throws ClassCastException for anything that is not a User. A null display name compares as
     * "".
     */
    @Override
    public int compareTo(Object o) { 
        User U = (User) o;
        if (auth_name.compareTo(U.getAuth_Name()) != 0)
            return auth_name.compareTo(U.getAuth_Name());
        return Objects.toString(getName(), "").compareTo(Objects.toString(U.getName(), "")); 
    }
    /**
     * Returns the position found with equals, or -1 if the user is not in the conference.
     */
    public int getNumInConf(Conference C) {
        int i = 0;
        for (User U : C.getUserList()) {
            if (U.equals(this)) {
                return i;
            }
            i++;
        }
        return -1;
    }
    
    public void setCallID(String id) {
        CallID = id;
    }
    public String getCallID() {
        return CallID;
    }
    
    /**
     * True if any conference holds this user with a panel that is not rejected. Once res is true,
     * the || skips the remaining lookups.
     */
    public boolean busy() {
        boolean res = false;
        for (Conference C : GlobalVars.ConfList) {
            res = res || (C.contains(this) && !C.getChatPanelByUser(this).getRejected());
        }
        return res;
    }
    /**
     * Same as busy, but skips Conf, which is compared with equals.
     */
    public boolean busyExcept(Conference Conf) {
        boolean res = false;
        for (Conference C : GlobalVars.ConfList) {
            res = res || (!C.equals(Conf) && C.contains(this) && !C.getChatPanelByUser(this).getRejected());
        }
        return res;
    }
    
    public boolean in(Iterable<User> UserList) {
        for (User U : UserList) {
            if (equals(U)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Needs an exact match. A null allow array always returns false.
     */
    public boolean allow(String s) {
        if (allow != null) {
            for (String str : allow) {
                if (str.equals(s)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Every name is followed by ";" and NO_GROUP is skipped. For example, groups A, NO_GROUP and B
     * give "A;B;".
     */
    public String getGroupLine() {
        String s = "";
        for (Group G : Groups) {
            if (!G.equals(NO_GROUP))
                s += G.getName() + ";";
        }
        return s;
    }

    /**
     * Status, groups, password and the other fields are ignored. This matches hashCode, so users
     * with the same address and auth name collide in sets.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof User) {
            return Objects.equals(naddr, ((User)o).naddr) && Objects.equals(auth_name, ((User)o).auth_name);
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 19 * hash + Objects.hashCode(this.naddr);
        hash = 19 * hash + Objects.hashCode(this.auth_name);
        return hash;
    }
}
