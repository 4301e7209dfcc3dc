package ru.yandex.common.cache;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import ru.yandex.common.util.Log;

/**
 * A keyed store of Cacheable objects on disk, on the sd card where one is mounted. Each entry
 * keeps the time of its storing in nanoseconds since boot, sleep included, from which its age is
 * told.
 */
public class CacheProvider {

    public static final String TAG = "[YSearch:CacheProvider]";
    private static File directory;
    private static String prefix;

    /**
     * @param name         the store's name, the prefix of its files
     * @param sdDirectory  its folder on the sd card
     * @param internalName its folder in the application's storage when no sd card is mounted
     */
    public static void initialize(Context context, String name, String sdDirectory, String internalName) {
        prefix = name;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            directory = new File(Environment.getExternalStorageDirectory(), sdDirectory);
        } else {
            directory = context.getDir(internalName, Context.MODE_PRIVATE);
        }
        directory.mkdirs();
    }

    private static File file(String key) {
        return new File(directory, prefix + "." + key);
    }

    public static synchronized void store(String key, Cacheable value) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)));
            try {
                out.writeLong(SystemClock.elapsedRealtimeNanos());
                out.writeUTF(value.getClass().getName());
                value.writeExternal(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Not stored: " + key, e);
        }
    }

    /** The stored object, or null when there is none or it can't be read. */
    public static synchronized Object retrieve(String key) {
        if (!file(key).exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(key)));
            try {
                in.readLong();
                Cacheable.Reader<?> reader = (Cacheable.Reader<?>) Class.forName(in.readUTF()).getField("READER").get(null);
                return retrieve(reader, in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Not retrieved: " + key, e);
            return null;
        }
    }

    public static <T> T retrieve(Cacheable.Reader<T> reader, ObjectInput in) throws IOException {
        return reader.readExternal(in);
    }

    /** The time of the entry's storing in nanoseconds since boot, or 0 when there is none. */
    public static synchronized long getTimestamp(String key) {
        if (!file(key).exists()) {
            return 0;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(key)));
            try {
                return in.readLong();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** Whether the entry is missing, older than the given milliseconds, or from before a reboot. */
    public static boolean isOutdated(String key, int millis) {
        long timestamp = getTimestamp(key);
        long age = SystemClock.elapsedRealtimeNanos() - timestamp;
        return timestamp == 0 || age > millis * 1000000L || age < 0;
    }
}
