// Small replacement of mjSIP's UserAgentProfile for this project (own code; mjSIP itself is not served by any registry).
package local.ua;

import java.util.Vector;

import local.media.MediaDesc;
import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.provider.SipProvider;

public class UserAgentProfile {

    public boolean do_register, audio = true, video, use_jmf_audio, use_jmf_video;
    public int expires = 3600, keepalive_time, media_port = 3000;
    public String user, auth_user, auth_passwd, auth_realm, display_name, proxy, javax_sound_app;
    public Vector<MediaDesc> media_descs = new Vector<>();
    public NameAddress user_uri;

    public void setUserURI(NameAddress naddr) { user_uri = naddr; }

    // fills what is not set from the user's address and the provider
    public void setUnconfiguredAttributes(SipProvider sp) {
        if (user == null && user_uri != null) {
            user = user_uri.getAddress().getUserName();
        }
        if (display_name == null && user_uri != null) {
            display_name = user_uri.getDisplayName();
        }
        if (auth_user == null) {
            auth_user = user;
        }
        if (proxy == null) {
            proxy = sp.getHost();
        }
        if (auth_realm == null) {
            auth_realm = user_uri != null && user_uri.getAddress().getHost() != null
                    ? user_uri.getAddress().getHost() : proxy;
        }
    }
}
