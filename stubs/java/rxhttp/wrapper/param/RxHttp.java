/*
 * Stand-in for the RxHttp library (rxhttp.wrapper.param.RxHttp), written for this app because
 * Maven Central does not serve it. It does real HTTP through OkHttp and parses the body with Gson:
 * postForm(url) / get(url) build the request, asClass(type) returns an Observable that runs the call
 * on Schedulers.io() when subscribed and delivers on the Android main thread. Relative URLs are joined
 * to RxHttpConfig.baseUrl at request time. Optional response cache through RxHttpPlugins.setCache.
 * It does not do the library's code generation, other param types, parsers, upload/download or retries.
 */
package rxhttp.wrapper.param;

import android.util.Log;

import com.evveno.constructor.exam.storage.RxHttpConfig;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rxhttp.RxHttpPlugins;

/**
 * asClass copies the fields list, so fields added after the call do not change it. execute
 * resolves the URL and sends it through the shared OkHttpClient: the one from init, else a default
 * one made on first use. On an IOException it falls back to RxHttpPlugins.readCache and rethrows
 * when nothing is stored. A status outside 200–299 becomes an IOException and is not cached, while
 * a 2xx body is cached and parsed. String.class gets the raw text, and an empty body gives
 * JsonParseException. Only POST sends the fields, as a form body.
 */
public abstract class RxHttp {

    private static final String TAG = "RxHttp";
    private static final int LOG_SEGMENT = 3 * 1024;
    private static final Gson GSON = new Gson();

    private static OkHttpClient sClient;
    private static volatile boolean sDebug;
    private static volatile boolean sSegmentPrint;

    private final String method;
    private final String url;
    /** Form fields as {key, value} pairs, in the order they were added. */
    final List<String[]> fields = new ArrayList<>();

    RxHttp(String method, String url) {
        this.method = method;
        this.url = Objects.requireNonNull(url, "url == null");
    }

    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(url);
    }

    public static RxHttpNoBodyParam get(String url) {
        return new RxHttpNoBodyParam(url);
    }

    public static synchronized void init(OkHttpClient client) {
        sClient = Objects.requireNonNull(client, "client == null");
    }

    public static void setDebug(boolean debug, boolean segmentPrint) {
        sDebug = debug;
        sSegmentPrint = segmentPrint;
    }

    public <T> Observable<T> asClass(Class<T> type) {
        Objects.requireNonNull(type, "type == null");
        final List<String[]> snapshot = new ArrayList<>(fields);
        return Observable.fromCallable(() -> execute(snapshot, type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }

    private <T> T execute(List<String[]> form, Class<T> type) throws IOException {
        HttpUrl httpUrl = resolveUrl(url);
        String fullUrl = httpUrl.toString();
        Request request = buildRequest(httpUrl, form);
        log("--> " + method + " " + fullUrl + describeFields(form));

        long start = System.currentTimeMillis();
        int code;
        String message;
        String text;
        try (Response response = client().newCall(request).execute()) {
            code = response.code();
            message = response.message();
            ResponseBody body = response.body();
            text = body == null ? "" : body.string();
        } catch (IOException e) {
            String cached = RxHttpPlugins.readCache(method, fullUrl, form);
            if (cached == null) {
                log("<-- FAILED " + fullUrl + ": " + e);
                throw e;
            }
            log("<-- FAILED " + fullUrl + ": " + e + ", using cached body\n" + cached);
            return parse(cached, type);
        }
        log("<-- " + code + " " + message + " " + fullUrl
                + " (" + (System.currentTimeMillis() - start) + "ms)\n" + text);
        if (code < 200 || code > 299) {
            throw new IOException("HTTP " + code + " " + message + " for " + method + " " + fullUrl);
        }
        RxHttpPlugins.writeCache(method, fullUrl, form, text);
        return parse(text, type);
    }

    private Request buildRequest(HttpUrl httpUrl, List<String[]> form) {
        Request.Builder builder = new Request.Builder().url(httpUrl);
        if ("POST".equals(method)) {
            FormBody.Builder body = new FormBody.Builder();
            for (String[] field : form) {
                body.add(field[0], field[1]);
            }
            builder.post(body.build());
        } else {
            builder.get();
        }
        return builder.build();
    }

    private static HttpUrl resolveUrl(String url) {
        String lower = url.toLowerCase(Locale.ROOT);
        String full;
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            full = url;
        } else {
            String base = RxHttpConfig.baseUrl;
            if (base == null || base.isEmpty()) {
                throw new IllegalStateException("RxHttpConfig.baseUrl is not set, cannot resolve '" + url + "'");
            }
            String left = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
            String right = url.startsWith("/") ? url.substring(1) : url;
            full = left + "/" + right;
        }
        HttpUrl parsed = HttpUrl.parse(full);
        if (parsed == null) {
            throw new IllegalArgumentException("Not a valid http(s) url: " + full);
        }
        return parsed;
    }

    @SuppressWarnings("unchecked")
    private static <T> T parse(String text, Class<T> type) {
        if (type == String.class) {
            return (T) text;
        }
        T value = GSON.fromJson(text, type);
        if (value == null) {
            throw new JsonParseException("Response body is empty, cannot parse " + type.getName());
        }
        return value;
    }

    private static String describeFields(List<String[]> form) {
        StringBuilder sb = new StringBuilder();
        for (String[] field : form) {
            sb.append('\n').append(field[0]).append('=').append(field[1]);
        }
        return sb.toString();
    }

    private static void log(String message) {
        if (!sDebug) {
            return;
        }
        if (!sSegmentPrint || message.length() <= LOG_SEGMENT) {
            Log.d(TAG, message);
            return;
        }
        for (int i = 0; i < message.length(); i += LOG_SEGMENT) {
            Log.d(TAG, message.substring(i, Math.min(message.length(), i + LOG_SEGMENT)));
        }
    }
}
