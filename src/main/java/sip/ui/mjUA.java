/*
 * Wraps a SIP user agent as a process-wide singleton and ties its registration and call events to
 * the dispatcher's Swing UI. init reads Settings and the global main user to build a SipProvider
 * and a UserAgentProfile, creates the mjUserAgent with this object as its listener, and starts
 * looping registration. destroy unregisters and halts the provider, and reset runs destroy then
 * init. Call control (answerCall, bye, rejectCall) and the listener callbacks share the string
 * call_state, the incoming-call window, the outgoing-call dialog and the PlayAudio threads that
 * play the progress, on and off tones.
 */
package sip.ui;

import components.InCallWindow;
import components.PopupWindow;

import java.awt.Frame;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import local.media.AudioClipPlayer;
import local.media.MediaDesc;
import local.media.myJMF.JmfMediaApp;
import local.ua.UserAgent;
import local.ua.UserAgentListener;
import local.ua.UserAgentProfile;

import org.tordelio.esl.client.fs.FS_commands;
import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.provider.SipStack;
import org.zoolu.tools.Log;

import sip.audio.PlayAudio;
import sip.client.Conference;
import sip.client.GlobalVars;
import sip.client.Header;
import sip.client.MainFrame;
import sip.client.User;
import sip.dialogs.OutCallDlg;

/**
 * Implementing UserAgentListener lets mjUserAgent report registration, call and media events to
 * this object; the unqualified constants ONLINE, NO_DATA and DEF_CONF used below come from the
 * implemented interfaces.
 */
public class mjUA implements UserAgentListener, Header {
    
    /**
     * Reset to zero when the singleton is created, in destroy, in ConnectionExists and when the
     * first successful registration builds the main frame.
     */
    public static int failCounter = 0;
    /**
     * Client logging
     */
    protected static Log log;
    /**
     * These three fields are static so the static ConnectionExists can reach them; they are set
     * only by init when the settings are complete and stay null until then.
     */
    public static UserAgentProfile ua_profile;
    public static SipProvider sip_provider = null;
    public static mjUserAgent ua;
    /**
     * ********* Variables for call status ************
     */
    /**
     * No call in progress
     */
    protected final static String UA_IDLE = "IDLE";
    /**
     * Incoming call waiting for an answer
     */
    protected final static String UA_INCOMING_CALL = "INCOMING_CALL";
    /**
     * Outgoing call in progress
     */
    protected final static String UA_OUTGOING_CALL = "OUTGOING_CALL";
    /**
     * Call established
     */
    protected final static String UA_ONCALL = "ONCALL";
    /**
     * Compared with equals in statusIs. It becomes INCOMING_CALL in onUaIncomingCall and ONCALL in
     * answerCall, and returns to IDLE in bye, onUaCallCancelled, destroy and init.
     */
    String call_state = UA_IDLE;

    public void changeStatus(String st) {
        call_state = st;
    }

    protected boolean statusIs(String st) {
        return (call_state.equals(st));
    }

    protected String getStatus() {
        return call_state;
    }
    
    /**
     * Asks the agent itself rather than reading call_state, so the answer does not depend on the
     * status string.
     */
    public boolean onCall(){
        return ua.onCall();
    }
    /**
     * ************** Local sounds **************
     */
    static final String CLIP_ON = "on.wav";
    static final String CLIP_OFF = "off.wav";
    static final String CLIP_RING = "ring.wav";
    static final String CLIP_PROGRESS = "progress.wav";
    AudioClipPlayer clip_on, clip_off, clip_ring, clip_progress;
    /**
     * Local sounds volume gain
     */
    float clip_on_volume_gain = 0f, clip_off_volume_gain = 0f, clip_ring_volume_gain = 0f, clip_progress_volume_gain = 0f;
    int clip_on_volume = 5, clip_off_volume = 5, clip_ring_volume = 30, clip_progress_volume = 30;
    /**
     * Tone threads: the progress thread is started with the loop flag true, while the on and off
     * threads play once; each is stopped through stopThread.
     */
    PlayAudio thrdOn, thrdOff, thrdProgress;
    private static mjUA instance;
    /**
     * True until a registration succeeds, and set back to true by destroy and by a failed
     * registration, so the next success repeats the first-login steps.
     */
    private boolean notRegisteredYet = true;
    /**
     * Set only when init has built the provider and agent; setDevices checks it before touching
     * ua.
     */
    private boolean initalized = false;
    /**
     * Incoming-call window and outgoing-call dialog; each is nulled after shutdown or dispose so
     * that the next call creates a fresh one.
     */
    InCallWindow win = null;
    OutCallDlg ocdlg = null;

    /**
     * Get instance of Singleton class
     *
     * @return the shared mjUA instance
     */
    public static synchronized mjUA getInstance() {

        // Synchronized so that concurrent first callers share one instance; failCounter is cleared
        // only when that instance is created.
        if (null == instance) {
            instance = new mjUA();
            failCounter = 0;
        }
        return instance;
    }

    public void StopSound(URL url) {
    }

    public void destroy() {

        // Requires a completed init, because ua and sip_provider are dereferenced here and are
        // null before it.
        ua.unregister();
        sip_provider.halt();
        notRegisteredYet = true;
        changeStatus(UA_IDLE);
        failCounter = 0;
        initalized = false;
    }

    public void reset() {
        // destroy runs first so the old provider is halted and unregistered before init builds a
        // new one from the same settings.
        destroy();
        init();
    }

    public void setSounds() {
        clip_on = new AudioClipPlayer("resources/media/local/ua/on.wav", null);
        clip_off = new AudioClipPlayer("resources/media/local/ua/off.wav", null);
        clip_ring = new AudioClipPlayer("resources/media/local/ua/ring.wav", null);
        clip_progress = new AudioClipPlayer("resources/media/local/ua/progress.wav", null);
        // Only the progress clip loops; every gain is set from the fields above, which all start
        // at 0f.
        clip_progress.setLoop();
        clip_on.setVolumeGain(clip_on_volume_gain);
        clip_off.setVolumeGain(clip_off_volume_gain);
        clip_ring.setVolumeGain(clip_ring_volume_gain);
        clip_progress.setVolumeGain(clip_progress_volume_gain);
    }

    public void init() {

        // With missing or incomplete settings nothing is created and initalized stays false, but
        // call_state is still reset to IDLE and the thread is still renamed below.
        if (Settings.getInstance().existsAndComplete()) {

            Settings.getInstance().load();

            // AutoBind ---------------------------------------------------------------------------
            String ipAddressToUse = Settings.getInstance().getAutoBind() ? "AUTO-CONFIGURATION"
                    : Settings.getInstance().getBindAddress();

            // Init SIP stack
            SipStack.init();
            SipStack.log_path = "log";
            SipStack.debug_level = 0;

            String new_transport;

            SipStack.ua_info = "MC04-Dispatcher 2.1.223b";

            new_transport = "udp";
            // Splitting on a space turns "udp" into the one-element transport array that
            // SipProvider takes.
            String[] transport = new_transport.split(" ");
            sip_provider = new SipProvider(ipAddressToUse,
                    Settings.getInstance().getProxyPort(), transport, Settings.getInstance().getProxy());
            sip_provider.trust_all = false;
            sip_provider.setOutboundProxy(new SipURL(Settings.getInstance().getAutoProxy()
                    ? GlobalVars.MainUser.getDomain()
                    : Settings.getInstance().getProxy()));

            ua_profile = new UserAgentProfile();

            ua_profile.do_register = true;

            // This expiry also drives loopRegister: for example, an expiry of 3600 gives a renewal
            // interval of 3600 / 2 = 1800.
            ua_profile.expires = Settings.getInstance().getExpire();
            ua_profile.keepalive_time = 0;
            ua_profile.audio = true;
            ua_profile.video = false;

            ua_profile.media_port = Settings.getInstance().getStartMediaPort();

            ua_profile.auth_passwd = GlobalVars.MainUser.getPass();
            ua_profile.user = GlobalVars.MainUser.getAuth_Name();
            ua_profile.auth_user = GlobalVars.MainUser.getAuth_Name();
            ua_profile.display_name = GlobalVars.MainUser.getName();

            new_transport = "audio 3000 rtp/avp";
            // The parsed description declares one audio stream on port 3000 using RTP/AVP.
            ua_profile.media_descs.addElement(MediaDesc
                    .parseMediaDesc(new_transport.trim()));

            ua_profile.proxy = Settings.getInstance().getAutoProxy() ? GlobalVars.MainUser.getDomain()
                    : Settings.getInstance().getProxy();
            ua_profile.auth_realm = GlobalVars.MainUser.getDomain();
            ua_profile.setUserURI(GlobalVars.MainUser.getNameAddress());
            ua_profile.use_jmf_audio = false;
            ua_profile.use_jmf_video = false;
            ua_profile.javax_sound_app = "local.media.myJMF.JmfMediaApp";

            // Called after every field above is set, and before the agent is created, so the
            // remaining defaults are derived from the provider.
            ua_profile.setUnconfiguredAttributes(sip_provider);
            ua = new mjUserAgent(sip_provider, ua_profile, this);

            ua.loopRegister(ua_profile.expires, ua_profile.expires / 2,
                    ua_profile.keepalive_time);

            // Set only after registration has been started, so setDevices cannot reach an agent
            // that is half built.
            initalized = true;

        }

        changeStatus(UA_IDLE);
        // Renames whichever thread called init, on both the complete-settings and
        // incomplete-settings paths.
        Thread.currentThread().setName("UserAgent");
    }
    

    public boolean initalized() {
        return initalized;
    }

    // Answer an incoming call
    public boolean answerCall() {

        // Answers only in INCOMING_CALL; a second call returns false because the state is then
        // ONCALL.
        if (statusIs(UA_INCOMING_CALL)) {

            ua.accept(null);

            changeStatus(UA_ONCALL);
            return true;
        }
        return false;
    }

    /**
     * Returns false for an empty string; "123" gives true and "12a" gives false. Character.isDigit
     * also accepts non-ASCII Unicode digits, and a null argument throws NullPointerException.
     */
    public static boolean isDigits(String digit) {
        for (int i = 0; i < digit.length(); i++) {
            if (!Character.isDigit(digit.charAt(i))) {
                return false;
            }
        }
        return !digit.isEmpty();
    }

    // Hang up the call
    public void bye() {
        // The window and the progress tone are cleaned up first; hangup runs only when a call
        // state is active, so calling bye while idle only tidies the UI.
        if (win != null) {
            win.shutdown();
            win = null;

        }

        if (thrdProgress != null) {
            thrdProgress.stopThread();
        }

        StopSound(this.getClass().getResource("/media/sound/ring.wav"));

        if (!statusIs(UA_IDLE)) {
            ua.hangup();
            changeStatus(UA_IDLE);
        }
    }

    // Reject an incoming call
    public void rejectCall() {
        // Rejecting is a hangup: in INCOMING_CALL state bye calls ua.hangup and returns to IDLE.
        bye();
    }

    /**
     * Stops every tone thread and closes the incoming window, but sends no hangup and leaves
     * call_state unchanged.
     */
    public void shutallcalls() {

        StopSound(this.getClass().getResource("/media/sound/ring.wav"));

        if (thrdProgress != null) {
            thrdProgress.stopThread();
        }

        if (thrdOn != null) {
            thrdOn.stopThread();
        }

        if (thrdOff != null) {
            thrdOff.stopThread();
        }

        if (win != null) {
            win.shutdown();
            win = null;

        }

    }

    public void setDevices() {
        if (initalized()) {
            ua.setDevices();
        }
    }

    public static void ConnectionExists() {
        // Uses the static ua and ua_profile, so init must have succeeded first; it restarts the
        // same registration loop that init started.
        ua.loopRegister(ua_profile.expires,
                ua_profile.expires / 2, ua_profile.keepalive_time);
        GlobalVars.MainUser.setStatus(ONLINE);

        GlobalVars.Main.MNameLabel.setIcon(GlobalVars.Main.ONLINE_ICON);

        // The popup is looked up by name and reused, so repeated restores do not add duplicates to
        // PopupList.
        PopupWindow win = (PopupWindow) GlobalVars.getPopupByName("ConnThread");
        if (win == null) {
            win = new PopupWindow("ConnThread");
            GlobalVars.PopupList.add(win);
        }

        win.setMsg("Соединение с сервером восстановлено!", GlobalVars.Main.OK_ICON);
        win.setVisible(true);
        Thread Thrd = new Thread(win, "ConnThread");
        Thrd.start();

        GlobalVars.LogM(3, "Соединение с сервером восстановлено!");

        FS_commands.reload();

        // Blocks the calling thread, polling every 500 ms until other code sets RELOADXML; an
        // interrupt is only logged and the loop keeps waiting.
        while (!GlobalVars.RELOADXML) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                Logger.getLogger(mjUA.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        FS_commands.conference_list();

        // Each known conference is reloaded and marked ready before the main frame adds the
        // conferences to its view.
        for (Conference C : GlobalVars.ConfList) {
            FS_commands.loadConference(C);
            C.setReady(true);
        }
        GlobalVars.Main.addConfs();
        FS_commands.reload();
        
        System.out.println("CHECKER....");
        GlobalVars.checkCheckerThread();
        // With restore set, any later failed registration calls GlobalVars.ShutDown in
        // onUaRegistrationFailed.
        GlobalVars.restore = true;
        failCounter = 0;

    }

    @Override
    public void onUaRegistrationSucceeded(UserAgent ua, String result) {

        // First success after init or a failure: the user is marked online, and the label icon is
        // updated only if the main frame already exists.
        if (notRegisteredYet) {

            System.out.print("Logged In.");
            GlobalVars.MainUser.setStatus(ONLINE);
            if (GlobalVars.Main != null) {
                GlobalVars.Main.MNameLabel.setIcon(GlobalVars.Main.ONLINE_ICON);
            }
            notRegisteredYet = false;
        }

        // No main frame means this is the initial login: the login window is hidden and the main
        // frame is built, then shown after a 200 ms pause.
        if (GlobalVars.Main == null) {

            GlobalVars.Login.setVisible(false);
            GlobalVars.Main = new MainFrame();
            try {
                Thread.sleep(200);
            } catch (InterruptedException ex) {
            }

            GlobalVars.Main.setVisible(true);
            GlobalVars.MainUser.setStatus(ONLINE);
            // On Linux the frame is also placed at the origin, sized to the whole screen and
            // maximized.
            if (System.getProperty("os.name").toLowerCase().indexOf("linux") >= 0) {
                GlobalVars.Main.setLocation(0, 0);
                GlobalVars.Main.setSize(Toolkit.getDefaultToolkit().getScreenSize());
                GlobalVars.Main.setExtendedState(Frame.MAXIMIZED_BOTH);
            }
            GlobalVars.Main.MNameLabel.setIcon(GlobalVars.Main.ONLINE_ICON);

            failCounter = 0;

        }

        // Runs on every success, because Main is set by this point; the status reflects the data
        // client, NO_DATA with a heartbeat restart when it is disconnected.
        if (GlobalVars.Main != null) {

            if (!GlobalVars.client.isConnected()) {
                GlobalVars.MainUser.setStatus(NO_DATA);
            } else {
                GlobalVars.MainUser.setStatus(ONLINE);

            }

            GlobalVars.Main.MNameLabel.setIcon(GlobalVars.Main.setStatusIcon(GlobalVars.MainUser));

            if (!GlobalVars.client.isConnected()) {
                GlobalVars.client.restartHeartBeatThread();
            }
        }

    }

    @Override
    public void onUaRegistrationFailed(UserAgent ua, String result) {
        System.out.println("Login failed.");

        GlobalVars.MainUser.setStatus(NO_DATA);

        if (GlobalVars.Main != null) {
            GlobalVars.MainUser.setStatus(NO_DATA);
            GlobalVars.Main.MNameLabel.setIcon(GlobalVars.Main.NODATA_ICON);
        }

        // Once restore is set, a registration failure shuts the program down.
        if (GlobalVars.restore) {
            System.out.println("ShutDown: registration");
            GlobalVars.ShutDown();
        }

        // A failure before any main frame exists returns the user to the blocked login window,
        // tears the agent down and shows a warning dialog.
        if (GlobalVars.Main == null) {

            GlobalVars.Login.setEnabled(true);
            GlobalVars.Login.block(true);
            destroy();
            JOptionPane.showMessageDialog(null, "Программа не может зарегистрироваться на сервере.\n"
                    + "Проверьте настройки.", "Ошибка", JOptionPane.WARNING_MESSAGE);
        }
        notRegisteredYet = true;
    }

    @Override
    public void onUaIncomingCall(UserAgent ua, NameAddress callee, NameAddress caller, Vector media_descs) {

        // The state is set before the caller is resolved, so answerCall below sees INCOMING_CALL.
        changeStatus(UA_INCOMING_CALL);

        String callerId = caller.getAddress().getUserName();
        User U = GlobalVars.getUserByAuthName(callerId);

        // A call from the main user's own auth name is answered at once without showing a window.
        if (U.equals(GlobalVars.MainUser)) {
            answerCall();
        } else {
            if (win == null) {

                GlobalVars.LogM(1, ">>> Входящий вызов от >>> " + U.getName());
                win = new InCallWindow("call", U);
                win.setVisible(true);
                GlobalVars.PopupList.add(win);
                Thread Thrd = new Thread(win, "call");
                // The call window runs on its own thread at maximum priority.
                Thrd.setPriority(Thread.MAX_PRIORITY);  
                Thrd.start();  
                System.out.println("CALL WINDOW STARTED");
            } else {
                // An open window is pointed at the new caller instead of opening a second one.
                win.setUser(U);
            }
        }
    }

    @Override
    public void onUaCallCancelled(UserAgent ua) {

        // The call panel, both call windows and the progress tone are cleared before the off tone
        // plays and the state returns to IDLE.
        if (GlobalVars.Main.CallPanelIsVisible()) {
            GlobalVars.Main.stopCallPanel();
            GlobalVars.Main.ShowCallPanel(false);
        }
        if (win != null) {

            win.shutdown();
            win = null;

        }

        if (ocdlg != null) {
            ocdlg.dispose();
            ocdlg = null;

        }

        StopSound(this.getClass().getResource("/media/sound/ring.wav"));

        //Cтоп звук ожидания ответа
        if (thrdProgress != null) {
            thrdProgress.stopThread();
        }

        // The false flag makes the off tone play once through the mixer chosen in Settings.
        thrdOff = new PlayAudio(this.getClass().getResource("/media/sound/off.wav"), Settings.getInstance().getSoundMixer(), false);
        thrdOff.start();

        changeStatus(UA_IDLE);
    }

    @Override
    public void onUaCallProgress(UserAgent ua) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onUaCallRinging(UserAgent ua) {

        // The dialog for GlobalVars.selUser is created only once per outgoing call; the progress
        // tone loops until accept, fail, close or cancel stops it.
        if (ocdlg == null) {
            ocdlg = new OutCallDlg(GlobalVars.Main, false, GlobalVars.selUser);
            ocdlg.setVisible(true);
        }

        /* Звук ожидания ответа 
         */
        thrdProgress = new PlayAudio(this.getClass().getResource("/media/sound/progress.wav"), Settings.getInstance().getSoundMixer(), true);
        thrdProgress.start();

    }

    @Override
    public void onUaCallAccepted(UserAgent ua) {

        if (win != null) {
            win.shutdown();
            win = null;
        }

        if (ocdlg != null) {
            // When the dialog holds a user, that user is added to DEF_CONF before the dialog is
            // disposed.
            User U = ocdlg.getUser();
            if (U != null) {
                DEF_CONF.addUser(U);
            }
            ocdlg.dispose();
        }

        //Cтоп звук ожидания ответа
        if (thrdProgress != null) {
            thrdProgress.stopThread();
        }

        thrdOn = new PlayAudio(this.getClass().getResource("/media/sound/on.wav"), Settings.getInstance().getSoundMixer(), false);
        thrdOn.start();

    }

    @Override
    public void onUaCallTransferred(UserAgent ua) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onUaCallFailed(UserAgent ua, String reason) {

        // Clears the call UI and the progress tone, then plays the off tone, like
        // onUaCallCancelled.
        if (GlobalVars.Main.CallPanelIsVisible()) {
            GlobalVars.Main.stopCallPanel();
            GlobalVars.Main.ShowCallPanel(false);
        }
        if (ocdlg != null) {
            ocdlg.dispose();
            ocdlg = null;
        }

        if (win != null) {

            win.shutdown();
            win = null;

        }

        StopSound(this.getClass().getResource("/media/sound/ring.wav"));

        //Cтоп звук ожидания ответа
        if (thrdProgress != null) {
            thrdProgress.stopThread();
        }

        thrdOff = new PlayAudio(this.getClass().getResource("/media/sound/off.wav"), Settings.getInstance().getSoundMixer(), false);
        thrdOff.start();

    }

    @Override
    public void onUaCallClosed(UserAgent ua) {

        if (GlobalVars.Main.CallPanelIsVisible()) {
            GlobalVars.Main.stopCallPanel();
            GlobalVars.Main.ShowCallPanel(false);
        }
        if (ocdlg != null) {
            ocdlg.dispose();
            ocdlg = null;
        }
        if (win != null) {
            win.shutdown();
            win = null;
        }
        StopSound(this.getClass().getResource("/media/sound/ring.wav"));

        //Cтоп звук ожидания ответа
        if (thrdProgress != null) {
            thrdProgress.stopThread();
        }

        thrdOff = new PlayAudio(this.getClass().getResource("/media/sound/off.wav"), Settings.getInstance().getSoundMixer(), false);
        thrdOff.start();
    }

    @Override
    public void onUaMediaSessionStarted(UserAgent ua, String type, String codec) {

        // Here ua is the callback parameter, which shadows the static field.
        ua.printLog(type + "  " + codec);

        // Speaker and microphone levels from Settings are applied each time a media session
        // starts.
        setVolume(Settings.getInstance().getSpeakerVolume(),
                Settings.getInstance().getMicVolume());

        // Mute is applied only when the microphone is used without the phone; the mic is muted
        // when GlobalVars.MicOn is false.
        if (Settings.getInstance().getUseMic()
                && !Settings.getInstance().getUsePhone()) {
            muteMic(!GlobalVars.MicOn);
            
        }
    }

    @Override
    public void onUaMediaSessionStopped(UserAgent ua, String type) {
        ua.printLog(type);
    }

    public void setVolume(int volume, int gain) {
        // Goes through static JmfMediaApp methods, so the levels apply to the media application
        // rather than to a particular session.
        JmfMediaApp.setVolume(volume, gain);
    }

    public void stopMedia() {

        ua.closeMediaSessions();
    }

    public void startMedia() {
        try {
            // A start failure is logged at level 2 instead of being thrown to the caller.
            ua.startMediaSessions();
        } catch (Exception e) {
            GlobalVars.LogM(2, ">>> Ошибка запуска звука >>> " + e);
        }
    }

    public void muteMic(boolean mute) {
        JmfMediaApp.setMicrophoneMute(mute);

    }
}
