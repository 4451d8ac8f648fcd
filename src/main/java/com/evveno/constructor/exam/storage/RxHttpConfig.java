package com.evveno.constructor.exam.storage;

import android.app.Application;

import java.io.File;
import java.util.concurrent.TimeUnit;

import k.e_2;
import k.f.i.r;
import k.f.l.a;

import okhttp3.OkHttpClient;

public class RxHttpConfig {

    static {
        new OkHttpClient.Builder()
                .build();
    }

    public static void init(Application application) {

        File sdCache = new File(application.getExternalCacheDir(), "RxHttpCookie");

        a.c sslParams = a.c();//全局ssl证书认证
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cookieJar(new k.f.e.a(sdCache))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .sslSocketFactory(sslParams.a, sslParams.b);//全局ssl证书认证

        r.o(builder.build());
        r.r(true, true);

        //设置缓存
        e_2.h(new File(application.getExternalCacheDir(), "RxHttpCache"), 100 * 1000L, k.f.b.b.REQUEST_NETWORK_FAILED_READ_CACHE);
        e_2.j("time");
    }

}
