// Small replacement of mjSIP's NameAddress for this project (own code; mjSIP itself is not served by any registry).
package org.zoolu.sip.address;

import java.util.Objects;

public class NameAddress {

    private String name;
    private SipURL url;

    public NameAddress(SipURL url) { this.url = url; }

    public NameAddress(String name, SipURL url) {
        this.name = name;
        this.url = url;
    }

    public String getDisplayName() { return name; }
    public void setDisplayName(String name) { this.name = name; }
    public void removeDisplayName() { name = null; }
    public SipURL getAddress() { return url; }
    public void setAddress(SipURL url) { this.url = url; }

    @Override
    public String toString() {
        return (name != null ? "\"" + name + "\" " : "") + "<" + url + ">";
    }

    // the address identifies it; the display name is only a label
    @Override
    public boolean equals(Object o) {
        return o instanceof NameAddress && Objects.equals(url, ((NameAddress) o).url);
    }

    @Override
    public int hashCode() { return Objects.hashCode(url); }
}
