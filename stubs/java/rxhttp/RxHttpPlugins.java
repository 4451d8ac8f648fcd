/*
 * Stand-in for RxHttp's global settings (rxhttp.RxHttpPlugins), written for this app.
 * setCache turns on a small disk cache of response bodies: each successful body is stored in a file
 * named from method + URL + form fields sorted by name (minus the excluded keys); RxHttp reads it back
 * only when the network request fails with an IOException. The folder is kept under maxSize bytes by
 * deleting the oldest files. Without setCache nothing is cached. No other plugin settings.
 */
package rxhttp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rxhttp.wrapper.cahce.CacheMode;

public final class RxHttpPlugins {

    private static final Object LOCK = new Object();
    private static File sCacheDir;
    private static long sMaxSize;
    private static CacheMode sMode;
    private static Set<String> sExcludeKeys = Collections.emptySet();

    private RxHttpPlugins() {
    }

    public static void setCache(File dir, long maxSize, CacheMode mode) {
        if (dir == null || mode == null) {
            throw new IllegalArgumentException("cache dir and mode are required");
        }
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize must be > 0");
        }
        synchronized (LOCK) {
            sCacheDir = dir;
            sMaxSize = maxSize;
            sMode = mode;
        }
    }

    public static void setExcludeCacheKeys(String... keys) {
        Set<String> set = new HashSet<>();
        if (keys != null) {
            set.addAll(Arrays.asList(keys));
        }
        synchronized (LOCK) {
            sExcludeKeys = set;
        }
    }

    /**
     * For RxHttp's own use: the stored body for this request, or null (also null when no cache is set).
     */
    public static String readCache(String method, String url, List<String[]> fields) {
        synchronized (LOCK) {
            if (sMode != CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE) {
                return null;
            }
            File file = new File(sCacheDir, cacheFileName(method, url, fields));
            if (!file.isFile()) {
                return null;
            }
            try {
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return null;
            }
        }
    }

    /**
     * For RxHttp's own use: store a successful body for this request (does nothing when no cache is set).
     */
    public static void writeCache(String method, String url, List<String[]> fields, String body) {
        synchronized (LOCK) {
            if (sMode != CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE || body == null) {
                return;
            }
            if (!sCacheDir.isDirectory() && !sCacheDir.mkdirs()) {
                return;
            }
            File file = new File(sCacheDir, cacheFileName(method, url, fields));
            File tmp = new File(sCacheDir, file.getName() + ".tmp");
            try {
                Files.write(tmp.toPath(), body.getBytes(StandardCharsets.UTF_8));
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                file.setLastModified(System.currentTimeMillis());
            } catch (IOException e) {
                tmp.delete();
                return;
            }
            trimToSize(file);
        }
    }

    private static String cacheFileName(String method, String url, List<String[]> fields) {
        List<String[]> kept = new ArrayList<>();
        for (String[] field : fields) {
            if (!sExcludeKeys.contains(field[0])) {
                kept.add(field);
            }
        }
        kept.sort(Comparator.comparing((String[] f) -> f[0]));
        StringBuilder key = new StringBuilder(method).append(' ').append(url);
        for (String[] field : kept) {
            key.append('\n').append(field[0]).append('=').append(field[1]);
        }
        return md5Hex(key.toString());
    }

    /** Deletes the oldest files (the one just written last) until the folder fits in maxSize. */
    private static void trimToSize(File newest) {
        File[] files = sCacheDir.listFiles(File::isFile);
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (total <= sMaxSize) {
            return;
        }
        Arrays.sort(files, Comparator.comparing((File f) -> f.equals(newest))
                .thenComparingLong(File::lastModified)
                .thenComparing(File::getName));
        for (File f : files) {
            if (total <= sMaxSize) {
                break;
            }
            long len = f.length();
            if (f.delete()) {
                total -= len;
            }
        }
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
