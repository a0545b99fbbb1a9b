// Small replacement of mjSIP's Call for this project (own code; mjSIP itself is not served by any registry).
// Only keeps the local party and its contact address.
package org.zoolu.sip.call;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.provider.SipProvider;

/**
 * Unlike mjSIP's Call, this cannot place or answer calls.
 */
public class Call {

    protected SipProvider sip_provider;
    protected CallListener listener;
    protected NameAddress from_naddr, contact_naddr;

    public Call(SipProvider sip_provider, NameAddress from_naddr, CallListener listener) {
        this.sip_provider = sip_provider;
        this.listener = listener;
        this.from_naddr = from_naddr;
        contact_naddr = new NameAddress(new SipURL(from_naddr.getAddress().getUserName() + "@"
                + sip_provider.getViaAddress() + ":" + sip_provider.getPort()));
    }
}
