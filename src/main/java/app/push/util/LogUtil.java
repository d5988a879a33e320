/*
 * Static logging helpers that write to Logcat under one fixed tag, gated by a shared enabled flag,
 * plus a reader for the current process name. The flag is static, but setEnabled is an instance
 * method, so switching logging goes through getInstance().
 */
package app.push.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class LogUtil {

    private static String tag = "Demo_Share_Pay_Push";
    /**
     * Read by debug, error and info; true until setEnabled changes it.
     */
    private static boolean enabled = true;
    private static LogUtil instance;

    private LogUtil() {
    }

    public static void debug(String str) {
        if (enabled) {
            Log.d(tag, str);
        }
    }

    public static void error(String str) {
        if (enabled) {
            Log.e(tag, str);
        }
    }

    /**
     * 获取本类单例
     */
    public static LogUtil getInstance() {
        if (instance == null) {
            synchronized (LogUtil.class) {
                if (instance == null) {
                    instance = new LogUtil();
                }
            }
        }
        return instance;
    }


    public static String getProcessName() {
        try {
            // Reads /proc/<pid>/cmdline, whose first line holds the process name; trim also strips
            // the trailing NUL bytes cmdline ends with. Any failure, including readLine returning
            // null on an empty file, returns null.
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader mBufferedReader = new BufferedReader(new FileReader(file));
            String processName = mBufferedReader.readLine().trim();
            mBufferedReader.close();
            return processName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void info(String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public void setEnabled(boolean on) {
        enabled = on;
    }
}
