// Small replacement of mjSIP's MediaDesc for this project (own code; mjSIP itself is not served by any registry).
// Keeps an SDP media line such as "audio 3000 rtp/avp".
package local.media;

public class MediaDesc {

    private final String text;

    private MediaDesc(String text) { this.text = text; }

    public static MediaDesc parseMediaDesc(String text) { return new MediaDesc(text.trim()); }

    @Override
    public String toString() { return text; }
}
