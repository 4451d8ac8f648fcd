/*
 * Sets up the ad SDK with the app's name and hands out ad loaders through a singleton. It also
 * keeps the personalized-ads switch in the "ad" preferences file.
 */
package com.evveno.constructor.exam.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.evveno.constructor.exam.App;
import com.evveno.constructor.exam.R;

/**
 * 穿山甲广告 SDK 的初始化，个性化推荐开关保存在本机
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();
    private static final String PREFS = "ad";

    public static void init(TTAdSdk.InitCallback callback) {
        App app = App.getContext();
        // Uses App.getContext, so this must run after App.onCreate.
        TTAdConfig config = new TTAdConfig.Builder()
                .appId("YOUR_AD_APP_ID")
                .appName(app.getString(R.string.app_name))
                .debug(false)
                .build();
        // The outcome arrives through callback; AdRecord checks TTAdSdk.isInitSuccess before
        // loading any ad.
        TTAdSdk.init(app, config, callback);
    }

    public static AdManager get() {
        return INSTANCE;
    }

    public TTAdNative createAdNative(Context context) {
        return TTAdSdk.getAdManager().createAdNative(context);
    }

    public static boolean isPersonalized() {
        // Defaults to true until setPersonalized has stored a value.
        return App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("personalized", true);
    }

    public static void setPersonalized(boolean personalized) {
        // apply writes to disk asynchronously, while reads from the same preferences see the new
        // value at once.
        App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("personalized", personalized).apply();
    }
}
