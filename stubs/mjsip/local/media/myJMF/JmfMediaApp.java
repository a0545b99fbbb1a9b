// Small replacement of mjSIP's JmfMediaApp for this project (own code; mjSIP itself is not served by any registry).
// Sound-device stand-in: keeps the mixer, the volumes and the microphone state.
package local.media.myJMF;

public class JmfMediaApp {

    private static String mixer = "";
    private static int speaker, mic;
    private static boolean micMute;

    public static void setMixer(String name) { mixer = name; }

    public static void setVolume(int speakerVolume, int micVolume) {
        speaker = speakerVolume;
        mic = micVolume;
    }

    public static void setMicrophoneMute(boolean mute) { micMute = mute; }
    public static boolean isMicrophoneMute() { return micMute; }
}
