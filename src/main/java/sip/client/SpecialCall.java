/*
 * Extends the SIP stack's Call to expose its protected from and contact addresses through getters.
 */
package sip.client;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.call.Call;
import org.zoolu.sip.call.CallListener;
import org.zoolu.sip.provider.SipProvider;

public class SpecialCall extends Call {
    public SpecialCall(SipProvider sp, NameAddress na, CallListener cl) {
        super(sp, na, cl);
    }
    public NameAddress getFromAddr() {
      return from_naddr;
    }
    /**
     * Returns the contact address, not a separate To header.
     */
    public NameAddress getToAddr() {
      return contact_naddr;
    }
}
