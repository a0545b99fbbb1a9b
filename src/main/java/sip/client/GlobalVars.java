/*
 * Holds the program's shared state as public static fields: the main and login windows, the
 * logged-in user, the ESL client, and the user, phone, group, conference, popup and record lists.
 * It also offers lookups over those lists. Lookups are linear scans that return the first match or
 * null, except getUserByAuthName, which adds unknown logins to PhoneList. Connection loss is
 * handled by CheckerThread: once startCheckerThread sets restore, a disconnected client makes it
 * call ShutDown, which clears restore so the teardown runs once until restore is set again. Most
 * window-related helpers skip their UI work while Main is null.
 */
package sip.client;

import components.ChatPanel;
import components.RecordPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.tordelio.esl.client.fs.FSClient;
import org.tordelio.esl.client.fs.FS_commands;
import org.zoolu.sip.address.SipURL;

import sip.ui.Settings;
import sip.ui.mjUA;

/**
 * Общие данные и вспомогательные функции программы
 */
public class GlobalVars implements Header {

    // Цвета и шрифты (без ссылок на константы Header: он может еще инициализироваться)
    public static Color mainColor = new Color(238, 238, 238);
    public static Color selectColor = new Color(184, 207, 229);
    public static Font font = new Font("Tahoma", Font.PLAIN, 11);
    public static Font Logfont = new Font("Monospaced", Font.PLAIN, 11);

    public static MainFrame Main = null;
    public static LoginFrame Login = null;
    public static User MainUser = null;
    public static FSClient client = null;

    /**
     * The CopyOnWriteArrayList fields can be iterated while they change, and removal inside a loop
     * is allowed, as in clearPopupList. OldUserList, OldGroupList and RecordList are plain
     * ArrayLists without that guarantee.
     */
    public static List<User> UserList = new CopyOnWriteArrayList<>();
    public static List<User> OldUserList = new ArrayList<>();
    public static List<User> PhoneList = new CopyOnWriteArrayList<>();
    public static List<Group> GroupList = new CopyOnWriteArrayList<>();
    public static List<Group> OldGroupList = new ArrayList<>();
    public static List<Conference> ConfList = new CopyOnWriteArrayList<>();
    public static List<JWindow> PopupList = new CopyOnWriteArrayList<>();
    public static List<RecordPanel> RecordList = new ArrayList<>();

    public static User selUser = null;
    public static DefaultMutableTreeNode selUserNode = null;
    public static boolean MicOn = true;
    public static volatile boolean RELOADXML = false;
    public static boolean restore = false;
    public static boolean DEBUG = false;
    public static CheckerThread ckThread = null;

    public static void setMainUser(User U) {
        MainUser = U;
    }

    /**
     * Запись в общий лог: 0-DEBUG 1-INFO 2-ERROR 3-Notice
     */
    public static void LogM(int level, String message) {
        // Level 0 messages reach the console only in DEBUG mode; every level is forwarded to the
        // main window's log once Main exists.
        if (DEBUG || level != 0) {
            System.out.println(message);
        }
        if (Main != null) {
            Main.Log(level, message);
        }
    }

    // Подсветка неверно заполненного поля
    public static void ErrorValidation(JComponent c, boolean valid) {
        c.setBackground(valid ? mainColor : new Color(255, 180, 180));
    }

    public static boolean validate(String text, String regex) {
        // String.matches needs the regex to cover the whole text, not just part of it; null text
        // counts as invalid.
        return text != null && text.matches(regex);
    }

    public static DefaultComboBoxModel ClassModel() {
        return new DefaultComboBoxModel<>(new String[]{"Абонент", "Диспетчер", "Техник"});
    }

    public static String getStringType(int type) {
        switch (type) {
            case DISPATCHER:
                return DISPATCHER_STR;
            case TECHNICIAN:
                return TECHNICIAN_STR;
            default:
                return DEF_USER_STR;
        }
    }

    // Права по типу абонента
    public static String getAllowForType(int type) {
        switch (type) {
            case DISPATCHER:
                return RECORDING;
            case TECHNICIAN:
                return EDITING + ";" + RECORDING;
            default:
                return "";
        }
    }

    // ESL-клиент читает байты UTF-8 по одному символу: собираем их обратно в строку
    public static String convertTo(String s) {
        // Each char is cut to its low byte, and the bytes are decoded as UTF-8. Any char above
        // 0xFF and below 0xFF80 marks the string as already decoded, so it is returned unchanged.
        // Chars from 0xFF80 up still pass because their low byte matches a sign-extended byte.
        // Example: the two chars 0xD0 and 0x90 become bytes D0 90, which decode to a single char.
        // An empty string gives an empty string.
        byte[] bytes = new byte[s.length()];
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c > 0xFF && c < 0xFF80) {
                return s; // строка уже в нормальном виде
            }
            bytes[i] = (byte) c;
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static User spec_getUserByAuthName(String name) {
        for (User U : UserList) {
            if (U.getAuth_Name().equals(name)) {
                return U;
            }
        }
        return null;
    }

    // Абонент по логину; неизвестный номер заводится в списке телефонов
    public static User getUserByAuthName(String name) {
        // UserList is searched first, then PhoneList. A miss creates a placeholder User named
        // after the login, with a URI at the current gateway, and stores it in PhoneList, so later
        // calls return that same object and the method never returns null.
        User U = spec_getUserByAuthName(name);
        if (U == null) {
            for (User P : PhoneList) {
                if (P.getAuth_Name().equals(name)) {
                    return P;
                }
            }
            U = new User(name, name, name + "@" + getGateway(), "", null);
            PhoneList.add(U);
        }
        return U;
    }

    public static User getUserByURI(String uri) {
        return getUserByURI(UserList, uri);
    }

    public static User getUserByURI(List<User> list, String uri) {
        if (uri == null || uri.isEmpty()) {
            return null;
        }
        // The URI is normalized through SipURL.toString before comparing, so a stored URI matches
        // only if it is in that same normalized form.
        String s = new SipURL(uri).toString();
        for (User U : list) {
            if (U.getURI().equals(s)) {
                return U;
            }
        }
        return null;
    }

    public static boolean containsURICheck(List<User> list, String uri) {
        return getUserByURI(list, uri) != null;
    }

    // Есть ли логин у другого абонента, кроме выбранного
    public static boolean containsCheck(List<User> list, String login, User selU) {
        // selU excludes the user being edited, so keeping one's own login is not a clash.
        // containsLoginCheck passes null, so there any user with that login counts.
        for (User U : list) {
            if (U.getAuth_Name().equals(login) && !U.equals(selU)) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsLoginCheck(List<User> list, String login) {
        return containsCheck(list, login, null);
    }

    // По отображаемому имени или по имени во FreeSWITCH ("0" - диспетчерская)
    public static Conference getConfByName(String name) {
        for (Conference C : ConfList) {
            // A conference matches either by display name or by the user part of its id; the null
            // check skips conferences whose id has not been created yet.
            if (C.getName().equals(name) || (C.getId() != null && C.getId().getUserName().equals(name))) {
                return C;
            }
        }
        return null;
    }

    public static Conference getConfByConnectedUser(User U) {
        for (Conference C : ConfList) {
            ChatPanel CP = C.getChatPanelByUser(U);
            if (CP != null && CP.getConnected()) {
                return C;
            }
        }
        return null;
    }

    public static ChatPanel getCPByUUID(String uuid) {
        for (Conference C : ConfList) {
            for (ChatPanel CP : C.getList()) {
                if (CP.getUUID().equals(uuid)) {
                    return CP;
                }
            }
        }
        return null;
    }

    public static RecordPanel FindRecordPanelByFilename(String file) {
        for (RecordPanel rp : RecordList) {
            if (rp.getRec().getConference() != null && rp.getRec().getRecordPath().equals(file)) {
                return rp;
            }
        }
        return null;
    }

    public static JWindow getPopupByName(String name) {
        for (JWindow w : PopupList) {
            if (name.equals(w.getName())) {
                return w;
            }
        }
        return null;
    }

    // Убираем отработавшие всплывающие окна
    public static void clearPopupList() {
        // Removing during the loop is allowed because the CopyOnWriteArrayList iterator walks a
        // snapshot of the list.
        for (JWindow w : PopupList) {
            if (!w.isVisible()) {
                PopupList.remove(w);
            }
        }
    }

    private static Set<User> getSelectedUsers(TreePath[] paths) {
        // A selected group node adds all its users. The LinkedHashSet keeps selection order and
        // drops a user selected both directly and through a group. A null selection gives an empty
        // set.
        Set<User> users = new LinkedHashSet<>();
        if (paths != null) {
            for (TreePath TP : paths) {
                Object o = ((DefaultMutableTreeNode) TP.getLastPathComponent()).getUserObject();
                if (o instanceof User) {
                    users.add((User) o);
                } else if (o instanceof Group) {
                    users.addAll(((Group) o).getUsers());
                }
            }
        }
        return users;
    }

    public static int countSelectedUsers(JTree tree) {
        return getSelectedUsers(tree.getSelectionPaths()).size();
    }

    // Панели участников выделены так же, как абоненты в дереве
    public static void CheckSelected() {
        if (Main != null) {
            Set<User> users = getSelectedUsers(Main.getSelectedPaths());
            for (Conference C : ConfList) {
                for (ChatPanel CP : C.getList()) {
                    // Every chat panel in every conference is re-marked, so panels of deselected
                    // users are cleared as well.
                    CP.setSelected(users.contains(CP.getUser()));
                }
            }
        }
    }

    /**
     * Вопрос о занятых абонентах
     * @return 0 - перевести, 1 - вызвать только свободных, 2 - отмена
     */
    public static int checkUserList(List<User> busy, Component parent) {
        String names = "";
        for (User U : busy) {
            names += U.getName() + "<br>";
        }
        Object[] options = {"Перевести", "Только свободных", "Отмена"};
        int res = JOptionPane.showOptionDialog(parent, "<html>Абоненты заняты в других конференциях:<br>" + names
                + "Перевести их в эту конференцию?", "Абоненты заняты", JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        // Closing the dialog without pressing a button counts as cancel (2); indexes 0 and 1 are
        // the first two entries of the options array.
        return res == JOptionPane.CLOSED_OPTION ? 2 : res;
    }

    public static boolean click_on(Point p, JComponent c) {
        // getBounds is in the parent's coordinates, so p must be relative to the component's
        // parent.
        return c.getBounds().contains(p);
    }

    public static void expandAll(JTree tree) {
        // getRowCount is read again on each pass, so rows revealed by expanding a node are
        // expanded too, which opens the whole tree.
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
    }

    public static void collapseAll(JTree tree) {
        // Rows are walked bottom-up so that collapsing one row does not shift the indexes still to
        // visit; row 0 is not collapsed.
        for (int i = tree.getRowCount() - 1; i > 0; i--) {
            tree.collapseRow(i);
        }
    }

    // Сортировка групп и абонентов дерева по имени: asc - А-Я, иначе Я-А
    public static void SortTree(DefaultMutableTreeNode root, boolean asc) {
        sortNode(root, asc);
        // A reload is needed because sortNode rearranges the nodes directly rather than through
        // the model.
        if (Main != null && Main.TreeModel != null) {
            Main.TreeModel.reload();
        }
    }

    private static void sortNode(DefaultMutableTreeNode node, boolean asc) {
        // Children are copied out, sorted by their upper-cased name (getName for a User, toString
        // otherwise), detached and re-added in order; then each child is sorted recursively, so a
        // reversed order applies at every level.
        ArrayList<DefaultMutableTreeNode> children = new ArrayList<>();
        for (int i = 0; i < node.getChildCount(); i++) {
            children.add((DefaultMutableTreeNode) node.getChildAt(i));
        }
        Comparator<DefaultMutableTreeNode> cmp = new Comparator<DefaultMutableTreeNode>() {
            public int compare(DefaultMutableTreeNode a, DefaultMutableTreeNode b) {
                return key(a).compareTo(key(b));
            }

            private String key(DefaultMutableTreeNode n) {
                Object o = n.getUserObject();
                return o instanceof User ? ((User) o).getName().toUpperCase() : o.toString().toUpperCase();
            }
        };
        Collections.sort(children, asc ? cmp : cmp.reversed());
        node.removeAllChildren();
        for (DefaultMutableTreeNode child : children) {
            node.add(child);
            sortNode(child, asc);
        }
    }

    // Отметка вкладки конференции, в которой я нахожусь
    public static void markConfTab(Conference C, boolean in) {
        if (Main != null) {
            JTabbedPane pane = Main.getPane();
            int i = pane.indexOfComponent(C.getPanel());
            if (i >= 0) {
                pane.setBackgroundAt(i, in ? selectColor : mainColor);
            }
        }
    }

    // Завершить свой вызов (и тестовый звонок)
    public static void HangUp() {
        FS_commands.disconnectTest();
        // The softphone call is ended only when the program itself acts as the phone; with a desk
        // phone, only the test call is dropped.
        if (!Settings.getInstance().getUsePhone()) {
            mjUA.getInstance().bye();
        }
    }

    // Шлюз для внешних номеров - сервер
    public static String getGateway() {
        // With auto-proxy on and a logged-in user, the gateway is that user's domain; otherwise it
        // is the configured proxy.
        return Settings.getInstance().getAutoProxy() && MainUser != null ? MainUser.getDomain()
                : Settings.getInstance().getProxy();
    }

    // Связь с сервером потеряна: ждем восстановления
    public static synchronized void ShutDown() {
        // Clearing restore first stops CheckerThread from calling this again every second, and
        // synchronized keeps two callers from tearing down at once.
        restore = false;
        RELOADXML = false;
        LogM(2, CONNECTION_FAIL_MSG);
        mjUA.getInstance().shutallcalls();
        HangUp(); // свой вызов софтфона; по потерянному ESL ничего не шлется
        for (User U : UserList) {
            if (!U.equals(MainUser)) {
                U.setStatus(OFFLINE);
            }
        }
        for (Conference C : ConfList) {
            for (ChatPanel CP : C.getList()) {
                CP.destroy();
            }
        }
        if (Main != null) {
            Main.ShutTestCall();
            // In the login flow Main is created only after setMainUser, so MainUser is set
            // whenever this block runs.
            MainUser.setStatus(NO_DATA);
            Main.MNameLabel.setIcon(Main.NODATA_ICON);
            Main.Warning(CONNECTION_FAIL_MSG, true);
            Main.showMsg(CONNECTION_FAIL_MSG, Main.ALERT_ICON);
        }
    }

    public static void startCheckerThread() {
        restore = true;
        ckThread = new CheckerThread();
        ckThread.start();
    }

    public static void checkCheckerThread() {
        // A new checker starts only if none exists or the last one has ended, so repeated calls do
        // not stack threads.
        if (ckThread == null || !ckThread.isAlive()) {
            startCheckerThread();
        }
    }

    /**
     * Следит за соединением с сервером
     */
    public static class CheckerThread extends Thread {

        private volatile boolean running = true;

        public CheckerThread() {
            super("checker");
            setDaemon(true);
        }

        @Override
        public void run() {
            while (running) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                // A lost client triggers ShutDown only while restore is set. With the client
                // connected or not yet created, the warning banner is cleared each second, but
                // again only while restore is set.
                if (client != null && !client.isConnected()) {
                    if (restore) {
                        ShutDown();
                    }
                } else if (Main != null && restore) {
                    Main.Warning("", false);
                }
            }
        }

        public void shutdown() {
            // interrupt ends the current sleep at once, and run returns from its
            // InterruptedException handler.
            running = false;
            interrupt();
        }
    }
}
