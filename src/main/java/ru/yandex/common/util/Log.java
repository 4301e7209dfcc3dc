package ru.yandex.common.util;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Wraps android.util.Log so that every level writes only when logging is enabled. Whether it is
 * enabled is decided lazily by a key file in the root of external storage, unless enable() or
 * disable() has already set it.
 */
public class Log {

    public static final String TAG = "[Y:Log]";
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Name of file on sdcard which enables logging.
     * File must place in root of sdcard.
     */
    private static String LOG_KEY_FNAME = "enable_logging";

    /**
     * Directory on sdcard where log files are stored.
     */
    private static String SD_LOG_DIR = "yamobile/log";


    private static boolean enable = false;
    private static boolean initialized = false;

    /**
     * Initialize logging utility.
     * @param logKeyFileName    - Name of file on sdcard which enables logging.
     * @param sdLogDir          - Directory on sdcard where log files are stored.
     */
    public static void initialize(String logKeyFileName, String sdLogDir) {
        // infile() reads SD_LOG_DIR on every call, so a new directory takes effect at once.
        // LOG_KEY_FNAME is only checked inside initialize().
        LOG_KEY_FNAME = logKeyFileName;
        SD_LOG_DIR = sdLogDir;
        initialize();
    }

    /**
     * Quietly try to initialize logging utility.  After this call we will be able to determine if logging is enabled
     * or not via checking file LOG_KEY_FNAME.
     *
     * This method get called automatically on first call of Log trigger methods, or explicitly.
     */
    public static void initialize() {
        try {
            final String state = Environment.getExternalStorageState();

            if (state.equals(Environment.MEDIA_MOUNTED)) {
                final File extStoreDir = Environment.getExternalStorageDirectory();

                File logKey = new File(extStoreDir, LOG_KEY_FNAME);

                // This line can only turn logging on. A missing key file keeps the previous value,
                // so logging stays on after an earlier enable().
                if (logKey.exists()) {
                    enable = true;
                }
            }
        } catch (Exception ignored) {
            enable = false;
        }

        initialized = true;
    }


    /**
     * The first call runs the key file check and later calls return the cached flag. Creating or
     * deleting the key file afterwards has no effect until initialize() is called again.
     */
    public static boolean isEnable() {
        if (initialized) {
            return enable;
        } else {
            initialize();
            return enable;
        }
    }

    /**
     * Marking the state initialized stops the key file check from overriding this choice on the
     * next log call.
     */
    public static void enable() {
        initialized = true;
        enable = true;
    }

    public static void disable() {
        initialized = true;
        enable = false;
    }

    public static void v(String tag, String msg) {
        if (isEnable()) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (isEnable()) {
            android.util.Log.v(tag, msg, tr);
        }
    }

    public static void d(String tag, String msg) {
        if (isEnable()) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (isEnable()) {
            android.util.Log.d(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg) {
        if (isEnable()) {
            android.util.Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (isEnable()) {
            android.util.Log.w(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (isEnable()) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (isEnable()) {
            android.util.Log.i(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (isEnable()) {
            android.util.Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isEnable()) {
            android.util.Log.e(tag, msg, tr);
        }
    }

    /**
     * Appends one line, "<time> <tag> <message>", to the file name inside SD_LOG_DIR. Nothing is
     * written when logging is disabled or storage is not mounted. A write failure is reported
     * through e(), which shows only while logging is enabled.
     */
    public static void infile(String name, String tag, String message) {
        if (isEnable()) {
            File logDir = getLogDir();
            if (logDir != null) {
                StringBuilder log = new StringBuilder();
                log.append(getTime()).append(" ").append(tag).append(" ").append(message).append("\n");
                BufferedWriter out = null;
                try {
                    // The second argument opens the file in append mode, so each call adds a line
                    // instead of replacing the file.
                    out = new BufferedWriter(new FileWriter(new File(logDir, name), true));
                    out.write(log.toString());
                } catch (IOException e) {
                    e(TAG, "Insufficient permissions while writing to log file", e);
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e(TAG, "Insufficient permissions while writing to log file", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the log directory on sd card, creating it if needed.
     * @return Log directory if sd card is mounted, or null if sd card is not mounted.
     */
    private static File getLogDir() {
        final String state = Environment.getExternalStorageState();
        File logDir = null;
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            final File extStoreDir = Environment.getExternalStorageDirectory();

            // A failed mkdirs() is only logged and the directory is still returned. The write in
            // infile() then fails with an IOException and is handled there.
            logDir = new File(extStoreDir, SD_LOG_DIR);
            if (!logDir.exists()) {
                boolean result = logDir.mkdirs();
                if (!result) {
                    e(TAG, "Can't create log folder");
                }
            }
        }

        return logDir;
    }


    /**
     * A new formatter is built on every call because SimpleDateFormat instances must not be shared
     * across threads. The result is local time to the second.
     */
    public static String getTime() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(Log.DATE_FORMAT);
        return sdf.format(cal.getTime());
    }
}
