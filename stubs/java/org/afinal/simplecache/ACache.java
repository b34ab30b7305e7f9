// Stand-in for the ASimpleCache library (org.afinal.simplecache.ACache). It only carries the
// members this app calls: get(Context), put with and without a lifetime, getAsString, TIME_DAY.
package org.afinal.simplecache;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * A small file cache of strings. Each key is one file in the cache folder, named by the MD5 hex of
 * the key. A file holds one header line with the expiry time in epoch milliseconds (0 = never
 * expires), a newline, then the value as UTF-8. Reads and writes of one folder go through one
 * shared instance and are synchronized, so background threads and the UI thread can both use it.
 */
public class ACache {

    /** Seconds in one day, for put(key, value, seconds). */
    public static final int TIME_DAY = 60 * 60 * 24;

    private static final Map<String, ACache> INSTANCES = new HashMap<>();

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    /** The cache kept in context.getCacheDir()/ACache; one instance per folder. */
    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        String path = dir.getAbsolutePath();
        synchronized (INSTANCES) {
            ACache cache = INSTANCES.get(path);
            if (cache == null) {
                cache = new ACache(dir);
                INSTANCES.put(path, cache);
            }
            return cache;
        }
    }

    /** Stores value under key with no expiry. A null value removes the key. */
    public void put(String key, String value) {
        write(key, value, 0L);
    }

    /** Stores value under key; it expires saveTimeSeconds seconds from now. */
    public void put(String key, String value, int saveTimeSeconds) {
        write(key, value, System.currentTimeMillis() + saveTimeSeconds * 1000L);
    }

    /** The stored value, or null when the key is missing or expired (an expired entry is deleted). */
    public synchronized String getAsString(String key) {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        String content;
        try {
            content = readFile(file);
        } catch (IOException e) {
            return null;
        }
        int newline = content.indexOf('\n');
        long expiry;
        try {
            expiry = newline < 0 ? -1L : Long.parseLong(content.substring(0, newline));
        } catch (NumberFormatException e) {
            expiry = -1L;
        }
        if (expiry < 0) {
            // not written by this cache: drop it
            file.delete();
            return null;
        }
        if (expiry > 0 && System.currentTimeMillis() > expiry) {
            file.delete();
            return null;
        }
        return content.substring(newline + 1);
    }

    private synchronized void write(String key, String value, long expiry) {
        File file = fileFor(key);
        if (value == null) {
            file.delete();
            return;
        }
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            return;
        }
        File tmp = new File(dir, file.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write((expiry + "\n" + value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            tmp.delete();
            return;
        }
        if (!tmp.renameTo(file)) {
            file.delete();
            if (!tmp.renameTo(file)) {
                tmp.delete();
            }
        }
    }

    private File fileFor(String key) {
        return new File(dir, md5(String.valueOf(key)));
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(text.hashCode());
        }
    }

    private static String readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
