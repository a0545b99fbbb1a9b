// Small replacement of mjSIP's SipStack for this project (own code; mjSIP itself is not served by any registry).
package org.zoolu.sip.provider;

public class SipStack {

    public static String log_path = "log";
    public static int debug_level = 0;
    public static String ua_info = "MC04-Dispatcher";

    public static void init() {
    }
}
