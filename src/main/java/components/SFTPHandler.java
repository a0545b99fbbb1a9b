/*
 * Runs one SFTP operation per call against the gateway host. exec opens a JSch session and an sftp
 * channel and hands the channel to a Job, closing both afterwards; it turns any exception into a
 * logged false result. UPLOAD, DELETE and DOWNLOAD each wrap a single channel call in a Job and
 * return exec's result, with the file name or path used only as the log label.
 */
package components;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.File;

import sip.client.GlobalVars;
import sip.client.Header;

/**
 * Передача файлов абонентов и записей на сервер по SFTP
 */
public class SFTPHandler implements Header {

    private interface Job {
        void run(ChannelSftp c) throws Exception;
    }

    private static boolean exec(String what, Job job) {
        String host = GlobalVars.getGateway();
        Session s = null;
        ChannelSftp c = null;
        try {
            JSch jsch = new JSch();
            // With strict checking against the user's known_hosts file, an unknown or changed
            // server key makes the connect fail, and exec returns false. The session and the
            // channel each get 10 seconds to connect.
            jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts"); //ключ сервера должен быть известен
            s = jsch.getSession(SSH_USER_NAME, host, 22);
            s.setPassword(DEF_PASS);
            s.setConfig("StrictHostKeyChecking", "yes");
            s.connect(10000);
            c = (ChannelSftp) s.openChannel("sftp");
            c.connect(10000);
            job.run(c);
            return true;
        } catch (Exception e) {
            GlobalVars.LogM(2, ">>> Ошибка SFTP (" + what + ") >>> " + e);
            return false;
        } finally {
            // The channel is closed before its session, on success and on failure alike.
            if (c != null) {
                c.disconnect();
            }
            if (s != null) {
                s.disconnect();
            }
        }
    }

    //Загрузка файла абонента на сервер
    public static boolean UPLOAD(File f) {
        return exec(f.getName(), new Job() {
            public void run(ChannelSftp c) throws Exception {
                c.put(f.getAbsolutePath(), SSH_SAVE_PATH + "/" + f.getName());
            }
        });
    }

    //Удаление файла абонента на сервере
    public static boolean DELETE(String name) {
        return exec(name, new Job() {
            public void run(ChannelSftp c) throws Exception {
                c.rm(SSH_SAVE_PATH + "/" + name);
            }
        });
    }

    //Скачивание файла (записи) в локальную папку; относительный путь - от папки записей
    public static boolean DOWNLOAD(String remotePath, File localDir) {
        // Example: "conf/a.wav" becomes RECORD_PATH + "/conf/a.wav" and is saved as a.wav in
        // localDir; a path starting with "/" is used unchanged.
        String path = remotePath.startsWith("/") ? remotePath : RECORD_PATH + "/" + remotePath;
        return exec(path, new Job() {
            public void run(ChannelSftp c) throws Exception {
                c.get(path, new File(localDir, new File(path).getName()).getPath());
            }
        });
    }
}
