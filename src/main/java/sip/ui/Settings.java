/*
 * Lazily created, single shared store of program settings, backed by a Properties map and a
 * properties file in the user's home directory. getInstance builds it and loads the file once.
 * Each typed getter reads a key and falls back to a fixed default when the key is missing or
 * unusable. Setters change only the in-memory map, so changes reach disk only when save is called.
 */
package sip.ui;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import sip.client.Header;

/**
 * Настройки программы (одиночка), хранятся в файле настроек в домашнем каталоге пользователя
 */
public class Settings {

    /**
     * Created on first use by getInstance and shared by all callers.
     */
    private static Settings instance;
    private final Properties props = new Properties();

    /**
     * Synchronized so concurrent first calls cannot create two instances or race during the
     * initial load.
     */
    public static synchronized Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
            instance.load();
        }
        return instance;
    }

    private File getFile() {
        return new File(System.getProperty("user.home"), ".mc04-dispatcher.properties");
    }

    // Файл есть и в нем задан адрес сервера
    public boolean existsAndComplete() {
        return getFile().exists() && !get("proxy", "").isEmpty();
    }

    public void load() {
        if (getFile().exists()) {
            try (InputStream in = new FileInputStream(getFile())) {
                // Clearing before loading makes a reload drop keys removed from the file. If the
                // file is missing, load returns early and the current values stay.
                props.clear();
                props.load(in);
            } catch (IOException e) {
                // A read failure is only printed, and the getters then fall back to their defaults
                // for any keys that were not loaded.
                System.err.println("Не удалось прочитать настройки: " + e);
            }
        }
    }

    public void save() {
        // Writes every key currently held, replacing the whole file, with the program name as the
        // header comment.
        try (OutputStream out = new FileOutputStream(getFile())) {
            props.store(out, Header.PROGRAM_NAME);
        } catch (IOException e) {
            System.err.println("Не удалось сохранить настройки: " + e);
        }
    }

    private String get(String key, String def) { return props.getProperty(key, def); }
    private int getInt(String key, int def) {
        try {
            // The value is trimmed before parsing. For example, " 42 " gives 42, while "abc" or an
            // out-of-range number returns the default.
            return Integer.parseInt(get(key, "" + def).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
    /**
     * Only "true", in any letter case, gives true. For a key whose default is true, a stored value
     * like "yes" yields false, not the default.
     */
    private boolean getBool(String key, boolean def) { return Boolean.parseBoolean(get(key, "" + def)); }
    /**
     * String.valueOf stores numbers and booleans in a text form that getInt and getBool can read
     * back.
     */
    private void set(String key, Object value) { props.setProperty(key, String.valueOf(value)); }

    public String getProxy() { return get("proxy", "127.0.0.1"); }
    public void setProxy(String s) { set("proxy", s); }
    public int getProxyPort() { return getInt("proxy_port", 5060); }
    public void setProxyPort(int i) { set("proxy_port", i); }
    public String getEslPassword() { return get("esl_password", "ClueCon"); }
    public boolean getAutoProxy() { return getBool("auto_proxy", false); }
    public void setAutoProxy(boolean b) { set("auto_proxy", b); }
    public boolean getAutoBind() { return getBool("auto_bind", true); }
    public void setAutoBind(boolean b) { set("auto_bind", b); }
    public String getBindAddress() { return get("bind_address", ""); }
    public void setBindAddress(String s) { set("bind_address", s); }
    public int getExpire() { return getInt("expire", 600); }
    public void setExpire(int i) { set("expire", i); }
    public int getStartMediaPort() { return getInt("media_port", 21000); }
    public void setStartMediaPort(int i) { set("media_port", i); }
    public int getTimeout() { return getInt("timeout", 30); }
    public void setTimeout(int i) { set("timeout", i); }
    public int getLeg_delay_start() { return getInt("leg_delay_start", 5); }
    public String getSoundMixer() { return get("sound_mixer", ""); }
    public void setSoundMixer(String s) { set("sound_mixer", s); }
    public int getSpeakerVolume() { return getInt("speaker_volume", 100); }
    public void setSpeakerVolume(int i) { set("speaker_volume", i); }
    public int getMicVolume() { return getInt("mic_volume", 100); }
    public void setMicVolume(int i) { set("mic_volume", i); }
    public boolean getUseMic() { return getBool("use_mic", true); }
    public void setUseMic(boolean b) { set("use_mic", b); }
    public boolean getUsePhone() { return getBool("use_phone", false); }
    public void setUsePhone(boolean b) { set("use_phone", b); }
    public boolean getCheckUser() { return getBool("check_user", true); }
    public void setCheckUser(boolean b) { set("check_user", b); }
    public boolean getAutoAdd() { return getBool("auto_add", false); }
    public void setAutoAdd(boolean b) { set("auto_add", b); }
    public String getSpecPhone() { return get("spec_phone", ""); }
    public void setSpecPhone(String s) { set("spec_phone", s); }
    /**
     * The style is always plain; only the name and size are persisted.
     */
    public Font getFont() { return new Font(get("font_name", "Tahoma"), Font.PLAIN, getInt("font_size", 11)); }
    public void setFont(Font f) {
        set("font_name", f.getName());
        set("font_size", f.getSize());
    }
    public String getImportPath() { return get("import_path", System.getProperty("user.home")); }
    public void setImportPath(String s) { set("import_path", s); }
    /**
     * Each pane index gets its own key, so index 2 uses split_pane2. A result of -1 means no
     * location has been stored.
     */
    public int getSplitPane(int i) { return getInt("split_pane" + i, -1); }
    public void setSplitPane(int i, int location) { set("split_pane" + i, location); }
}
