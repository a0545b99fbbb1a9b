/*
 * A UserAgent subclass that adds one step, setDevices, which applies the saved sound settings to
 * the media layer.
 */
package sip.ui;

import local.media.myJMF.JmfMediaApp;
import local.ua.UserAgent;
import local.ua.UserAgentListener;
import local.ua.UserAgentProfile;

import org.zoolu.sip.provider.SipProvider;

public class mjUserAgent extends UserAgent {

    public mjUserAgent(SipProvider sip_provider, UserAgentProfile user_profile, UserAgentListener listener) {
        super(sip_provider, user_profile, listener);
    }

    // Применить настройки звука: микшер ("" - по умолчанию), громкость динамика и микрофона
    public void setDevices() {
        // Values are read from Settings at call time, so a call made after saving new settings
        // picks them up.
        JmfMediaApp.setMixer(Settings.getInstance().getSoundMixer());
        JmfMediaApp.setVolume(Settings.getInstance().getSpeakerVolume(),
                Settings.getInstance().getMicVolume());
    }
}
