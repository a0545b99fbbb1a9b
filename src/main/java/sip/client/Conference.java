/*
 * Holds one conference: its display name, its FreeSWITCH identifier, and a scrollable tab whose
 * member grid holds one ChatPanel per user. addUser and deleteUser keep the panel list and the
 * grid in step. Deleting a user sets them back to ONLINE once no conference in GlobalVars.ConfList
 * contains them and they are not OFFLINE. Equality and the hash code use only the name, which
 * setName can change.
 */
package sip.client;

import components.ChatPanel;
import components.Translite;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.zoolu.sip.address.SipURL;

/**
 * Конференция и ее вкладка
 */
public class Conference implements Header {

    private String name;
    private SipURL id;
    private boolean ready = false;
    private JTabbedPane pane = null;
    private final List<ChatPanel> list = new CopyOnWriteArrayList<>();
    /**
     * A single-column grid placed at the top of a BorderLayout panel, so tiles stack from the top
     * instead of stretching over the whole scroll area.
     */
    private final JPanel members = new JPanel(new GridLayout(0, 1, 5, 5)); // Панели участников
    private final JPanel back = new JPanel(new BorderLayout());
    private final JScrollPane panel = new JScrollPane(back);

    public Conference(String name) {
        this.name = name;
        back.add(members, BorderLayout.NORTH);
    }

    // Имя конференции во FreeSWITCH: диспетчерская - "0", иначе транслит имени
    public void createID() {
        // getId returns null until this is called, and a later setName does not update id.
        id = new SipURL(name.equals(DEF_CONF_NAME) ? "0" : Translite.trans(name, false));
    }

    public SipURL getId() { return id; }

    public String getName() { return name; }
    public void setName(String s) { name = s; }

    public void setReady(boolean b) { ready = b; }

    // Первое свободное имя вида "Конференция N"
    public static String GenerateName(List<Conference> ConfList) {
        // Tries numbers from 1 upward; with CONF_NAME 1 and CONF_NAME 3 taken, it returns
        // CONF_NAME 2.
        int n = 0;
        boolean taken = true;
        while (taken) {
            n++;
            taken = false;
            for (Conference C : ConfList) {
                taken |= C.getName().equals(CONF_NAME + " " + n);
            }
        }
        return CONF_NAME + " " + n;
    }

    public JScrollPane getPanel() { return panel; }

    public JTabbedPane getPane() { return pane; }

    // Добавляет панель конференции новой вкладкой
    public void setPane(JTabbedPane p) {
        pane = p;
        members.setBackground(GlobalVars.mainColor);
        back.setBackground(GlobalVars.mainColor);
        panel.getViewport().setBackground(GlobalVars.mainColor);
        // The tab title is the name at this moment; a later rename must update the pane
        // separately.
        p.addTab(name, panel);
    }

    public synchronized ChatPanel addUser(User U) {
        // Adding a user who is already present returns the existing panel, so addUser never makes
        // a second tile for a user.
        ChatPanel CP = getChatPanelByUser(U);
        if (CP == null) {
            CP = new ChatPanel(U, this);
            list.add(CP);
            members.add(CP);
            members.revalidate();
            members.repaint();
        }
        return CP;
    }

    public boolean contains(User U) { return getChatPanelByUser(U) != null; }

    public ChatPanel getChatPanelByUser(User U) {
        for (ChatPanel CP : list) {
            if (CP.getUser().equals(U)) {
                return CP;
            }
        }
        return null;
    }

    public synchronized void deleteUser(User U) {
        ChatPanel CP = getChatPanelByUser(U);
        if (CP != null) {
            list.remove(CP);
            members.remove(CP);
            members.revalidate();
            members.repaint();
            boolean inConf = false;
            for (Conference C : GlobalVars.ConfList) {
                // The user's panel is already removed from this conference, so only membership in
                // other conferences counts.
                inConf |= C.contains(U);
            }
            if (!inConf && U.getStatus() != OFFLINE) {
                U.setStatus(ONLINE); // ни в одной конференции: снова в сети
            }
        }
    }

    public List<ChatPanel> getList() { return list; }

    public ArrayList<User> getUserList() {
        ArrayList<User> users = new ArrayList<>();
        for (ChatPanel CP : list) {
            users.add(CP.getUser());
        }
        return users;
    }

    public int getCount() { return list.size(); }

    // В конференции, кроме ушедшего U, остались только диспетчеры и техники
    public boolean isOnlyMainUsers(User U) {
        // An empty conference also returns true.
        for (User X : getUserList()) {
            if (!X.equals(U) && !X.equals(GlobalVars.MainUser) && !X.isDispatcher() && !X.isTechnician()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Conference && Objects.equals(name, ((Conference) o).name);
    }

    @Override
    public int hashCode() { return Objects.hashCode(name); }

    @Override
    public String toString() { return name; }
}
