/*
 * Plays a WAV resource on a daemon thread, once or in a loop, on the sound device whose name
 * equals mixer. stopThread may be called from another thread: it sets the stop flag, then stops
 * and flushes the open line so the write loop ends quickly.
 */
package sip.audio;

import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

/**
 * Поток воспроизведения WAV-файла на выбранном звуковом устройстве
 */
public class PlayAudio extends Thread {

    private final URL url;
    private final String mixer; // имя устройства, "" - по умолчанию
    private final boolean loop; // повторять до остановки
    private volatile boolean stopped = false;
    private volatile SourceDataLine line;

    public PlayAudio(URL url, String mixer, boolean loop) {
        super("PlayAudio");
        this.url = url;
        this.mixer = mixer;
        this.loop = loop;
        setDaemon(true);
    }

    public void stopThread() {
        stopped = true;
        SourceDataLine l = line;
        if (l != null) {
            l.stop();
            l.flush();
        }
    }

    private SourceDataLine openLine(AudioFormat format) throws Exception {
        Mixer.Info info = null;
        for (Mixer.Info mi : AudioSystem.getMixerInfo()) {
            // If several devices share the name, the last one wins; with no match, info stays
            // null.
            if (mi.getName().equals(mixer)) {
                info = mi;
            }
        }
        SourceDataLine l = AudioSystem.getSourceDataLine(format, info); // null - устройство по умолчанию
        l.open(format);
        return l;
    }

    @Override
    public void run() {
        try {
            byte[] buf = new byte[4096];
            do {
                try (AudioInputStream in = AudioSystem.getAudioInputStream(url)) {
                    // The line is opened once, from the first stream's format, and reused on every
                    // loop pass.
                    if (line == null) {
                        line = openLine(in.getFormat());
                    }
                    line.start();
                    int n;
                    while (!stopped && (n = in.read(buf)) > 0) {
                        line.write(buf, 0, n);
                    }
                }
            } while (loop && !stopped);
            // drain lets the buffered tail finish after a natural end; a stopped thread skips it.
            if (!stopped) {
                line.drain();
            }
        } catch (Exception e) {
            // Нет звукового устройства или файла - программа работает дальше
            System.err.println("PlayAudio: звук не воспроизведен (" + url + "): " + e);
        } finally {
            // The line is closed on every way out of run, including failures.
            if (line != null) {
                line.close();
            }
        }
    }
}
