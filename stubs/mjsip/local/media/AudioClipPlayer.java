// Small replacement of mjSIP's AudioClipPlayer for this project (own code; mjSIP itself is not served by any registry).
// There is no sound device here: it only keeps its settings.
package local.media;

public class AudioClipPlayer {

    private final String file;
    private boolean loop;
    private float gain;

    public AudioClipPlayer(String file, Object listener) { this.file = file; }

    public void setLoop() { loop = true; }
    public void setVolumeGain(float gain) { this.gain = gain; }
}
