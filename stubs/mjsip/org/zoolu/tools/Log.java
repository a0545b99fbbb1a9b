// Small replacement of mjSIP's Log for this project (own code; mjSIP itself is not served by any registry).
package org.zoolu.tools;

public class Log {

    public void println(String s) {
        System.out.println(s);
    }
}
