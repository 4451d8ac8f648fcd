/*
 * Stand-in for RxHttp's persistent cookie jar (rxhttp.wrapper.cookie.CookieStore), written for this app.
 * An okhttp3.CookieJar that keeps cookies per host in memory and writes each host's cookies to a file
 * in the given folder (one Set-Cookie line per cookie); a host's file is read back the first time that
 * host is used. Expired cookies are dropped. No size limits, no sharing between sub-domains.
 */
package rxhttp.wrapper.cookie;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieStore implements CookieJar {

    private final File directory;
    /** host -> (name|domain|path -> cookie) */
    private final Map<String, Map<String, Cookie>> byHost = new HashMap<>();

    public CookieStore(File directory) {
        this.directory = directory;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        String host = url.host();
        Map<String, Cookie> stored = cookiesFor(host);
        long now = System.currentTimeMillis();
        for (Cookie cookie : cookies) {
            String id = idOf(cookie);
            if (cookie.expiresAt() <= now) {
                stored.remove(id); // an already-expired cookie deletes the stored one
            } else {
                stored.put(id, cookie);
            }
        }
        removeExpired(stored, now);
        persist(host, stored);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        String host = url.host();
        Map<String, Cookie> stored = cookiesFor(host);
        if (removeExpired(stored, System.currentTimeMillis())) {
            persist(host, stored);
        }
        List<Cookie> result = new ArrayList<>();
        for (Cookie cookie : stored.values()) {
            if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    private Map<String, Cookie> cookiesFor(String host) {
        Map<String, Cookie> stored = byHost.get(host);
        if (stored == null) {
            stored = load(host);
            byHost.put(host, stored);
        }
        return stored;
    }

    private Map<String, Cookie> load(String host) {
        Map<String, Cookie> stored = new LinkedHashMap<>();
        File file = fileFor(host);
        if (file == null || !file.isFile()) {
            return stored;
        }
        HttpUrl origin = new HttpUrl.Builder().scheme("https").host(host).build();
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                Cookie cookie = line.isEmpty() ? null : Cookie.parse(origin, line);
                if (cookie != null) {
                    stored.put(idOf(cookie), cookie);
                }
            }
        } catch (IOException ignored) {
            // unreadable file: start empty, it is rewritten on the next save
        }
        return stored;
    }

    private void persist(String host, Map<String, Cookie> stored) {
        File file = fileFor(host);
        if (file == null) {
            return;
        }
        if (stored.isEmpty()) {
            file.delete();
            return;
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Cookie cookie : stored.values()) {
            sb.append(cookie.toString()).append('\n');
        }
        try {
            Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // keep working from memory
        }
    }

    private File fileFor(String host) {
        if (directory == null) {
            return null;
        }
        return new File(directory, host.replaceAll("[^A-Za-z0-9._-]", "_") + ".cookies");
    }

    private static boolean removeExpired(Map<String, Cookie> stored, long now) {
        boolean changed = false;
        for (Iterator<Cookie> it = stored.values().iterator(); it.hasNext(); ) {
            if (it.next().expiresAt() <= now) {
                it.remove();
                changed = true;
            }
        }
        return changed;
    }

    private static String idOf(Cookie cookie) {
        return cookie.name() + '|' + cookie.domain() + '|' + cookie.path();
    }
}
