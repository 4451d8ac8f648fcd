/*
 * Stand-in for the Pangle / CSJ ad SDK entry point (com.bytedance.sdk.openadsdk.TTAdSdk), written for
 * this app because the ad service cannot be had. init() checks the config and answers on the main thread
 * (success, or fail when there is no app id); the ad manager hands out TTAdNative loaders that deliver
 * blank local ads. No network, no real ads, no privacy/personalisation settings.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class TTAdSdk {

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    private static final TTAdManager AD_MANAGER = BlankAdNative::new;
    private static volatile boolean sInitSuccess;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        final boolean valid = context != null && config != null && !TextUtils.isEmpty(config.appId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (valid) {
                sInitSuccess = true;
                if (callback != null) {
                    callback.success();
                }
            } else if (callback != null) {
                callback.fail(4000, "app id empty");
            }
        });
    }

    public static boolean isInitSuccess() {
        return sInitSuccess;
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
