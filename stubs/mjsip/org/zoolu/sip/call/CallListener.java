// Small replacement of mjSIP's CallListener for this project (own code; mjSIP itself is not served by any registry).
package org.zoolu.sip.call;

public interface CallListener {
}
