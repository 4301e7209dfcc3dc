/*
 * Stores bitmaps on disk through DiskLruCache, compressed in the format given to the constructor
 * at quality 90, and decodes them again on read. Each method first maps the caller's key through
 * diskKey. When the cache folder cannot be opened, diskCache stays null and every method does
 * nothing: containsKey gives false, getBitmap gives null and putBitmap stores nothing.
 */
package ru.yandex.news.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Disk cache of widget pictures in the application's cache folder. Any string is a key: it is
 * stored under its hash, since the cache itself accepts only [a-z0-9_-].
 */
public class DiskLruImageCache {

    private static final String TAG = DiskLruImageCache.class.getSimpleName();
    private static final int APP_VERSION = 1;
    /**
     * One value per entry, read and written at index 0.
     */
    private static final int VALUE_COUNT = 1;
    private static final int COMPRESS_QUALITY = 90;

    private DiskLruCache diskCache;
    private Bitmap.CompressFormat compressFormat;

    public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize,
                             Bitmap.CompressFormat compressFormat) {
        this.compressFormat = compressFormat;
        try {
            diskCache = DiskLruCache.open(new File(context.getCacheDir(), uniqueName),
                    APP_VERSION, VALUE_COUNT, diskCacheSize);
        } catch (IOException e) {
            Log.e(TAG, "cache is not opened", e);
        }
    }

    /**
     * toHexString writes a negative hash as unsigned, for example -1 as ffffffff, so every name is
     * one to eight lowercase hex digits. Keys with equal hashCode share one entry.
     */
    private static String diskKey(String key) {
        return Integer.toHexString(key.hashCode());
    }

    public boolean containsKey(String key) {
        if (diskCache == null) {
            return false;
        }
        try {
            // The snapshot holds the entry open, so it is closed as soon as the entry is known to
            // exist.
            DiskLruCache.Snapshot snapshot = diskCache.get(diskKey(key));
            if (snapshot != null) {
                snapshot.close();
                return true;
            }
        } catch (IOException e) {
            Log.e(TAG, "cache is not read", e);
        }
        return false;
    }

    public Bitmap getBitmap(String key) {
        if (diskCache == null) {
            return null;
        }
        try {
            DiskLruCache.Snapshot snapshot = diskCache.get(diskKey(key));
            if (snapshot != null) {
                InputStream in = snapshot.getInputStream(0);
                try {
                    // decodeStream gives null for data it cannot decode; the finally block closes
                    // the snapshot in either case.
                    return BitmapFactory.decodeStream(in);
                } finally {
                    snapshot.close();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "cache is not read", e);
        }
        return null;
    }

    /**
     * A null bitmap, as a failed download gives, is not stored.
     */
    public void putBitmap(String key, Bitmap bitmap) {
        if (diskCache == null || bitmap == null) {
            return;
        }
        try {
            DiskLruCache.Editor editor = diskCache.edit(diskKey(key));
            // edit gives null while another edit of the same entry is open, and the put is then
            // dropped.
            if (editor == null) {
                return;
            }
            OutputStream out = editor.newOutputStream(0);
            // The stream is closed before commit or abort. A bitmap that failed to compress is
            // aborted, so no half-written entry is kept.
            boolean written = bitmap.compress(compressFormat, COMPRESS_QUALITY, out);
            out.close();
            if (written) {
                editor.commit();
            } else {
                editor.abort();
            }
            // Writes the journal at once, so the change is recorded on disk without waiting for a
            // later flush or close.
            diskCache.flush();
        } catch (IOException e) {
            Log.e(TAG, "cache is not written", e);
        }
    }
}
