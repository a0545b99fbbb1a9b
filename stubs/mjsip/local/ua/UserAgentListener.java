// Small replacement of mjSIP's UserAgentListener for this project (own code; mjSIP itself is not served by any registry).
package local.ua;

import java.util.Vector;

import local.media.MediaDesc;
import org.zoolu.sip.address.NameAddress;

public interface UserAgentListener {

    void onUaRegistrationSucceeded(UserAgent ua, String result);
    void onUaRegistrationFailed(UserAgent ua, String result);
    void onUaIncomingCall(UserAgent ua, NameAddress callee, NameAddress caller, Vector<MediaDesc> media_descs);
    void onUaCallCancelled(UserAgent ua);
    void onUaCallProgress(UserAgent ua);
    void onUaCallRinging(UserAgent ua);
    void onUaCallAccepted(UserAgent ua);
    void onUaCallTransferred(UserAgent ua);
    void onUaCallFailed(UserAgent ua, String reason);
    void onUaCallClosed(UserAgent ua);
    void onUaMediaSessionStarted(UserAgent ua, String type, String codec);
    void onUaMediaSessionStopped(UserAgent ua, String type);
}
