/*
 * Sets up the app's global RxHttp client. init builds one OkHttpClient with a file-backed cookie
 * store, 10-second connect, read and write timeouts, and TLS checked against the platform's
 * default trust store. It installs the client, turns on debug logging and configures a response
 * cache. baseUrl can be overridden through the api.baseUrl system property.
 */
package com.evveno.constructor.exam.storage;

import android.app.Application;

import java.io.File;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.ssl.HttpsUtils;

import okhttp3.OkHttpClient;

public class RxHttpConfig {
    // Base URL of the app's API server (relative request paths resolve against it)
    public static String baseUrl = System.getProperty("api.baseUrl", "https://YOUR_API_HOST/");

    static {
        new OkHttpClient.Builder()
                .build();
    }

    public static void init(Application application) {

        File sdCache = new File(application.getExternalCacheDir(), "RxHttpCookie");

        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(systemTrustManager());//全局ssl证书认证
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cookieJar(new rxhttp.wrapper.cookie.CookieStore(sdCache))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);//全局ssl证书认证

        RxHttp.init(builder.build());
        RxHttp.setDebug(true, true);

        //设置缓存
        RxHttpPlugins.setCache(new File(application.getExternalCacheDir(), "RxHttpCache"), 100 * 1000L, rxhttp.wrapper.cahce.CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        // Cached responses, with a size limit of 100 * 1000, are served only when the network
        // request fails. Excluding the time key lets requests that differ only in that parameter
        // share one cache entry.
        RxHttpPlugins.setExcludeCacheKeys("time");
    }

    // 服务端证书按系统信任的根证书校验
    private static X509TrustManager systemTrustManager() {
        try {
            // A null KeyStore makes the factory use the platform's default CA certificates, and
            // the first manager it returns is cast to X509TrustManager. A failure here is rethrown
            // unchecked, which stops init.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            return (X509TrustManager) factory.getTrustManagers()[0];
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

}
