/*
 * Holds app-wide settings in static fields: ad switches, the audit flag and one ad slot id per
 * store channel. Each setter writes the value to the "app_config" preferences and to its field
 * together. restore reloads the fields from those preferences, so getAdCodeId sees null until
 * restore or a setter has run.
 */
package com.evveno.constructor.exam.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.evveno.constructor.exam.App;
import com.evveno.constructor.exam.R;

/**
 * 应用配置：服务端返回的审核标记、各渠道广告位 id（保存在本机），以及广告开关
 */
public class AppConfig {
    private static final String PREFS = "app_config";

    public static boolean adDisabled = false; // 禁用广告
    public static int vacation = 0;           // 广告间隔档位
    public static boolean showAd = true;      // 开通会员后不再显示广告
    public static String qqNumber = "YOUR_QQ_NUMBER";

    private static String appName;
    private static String huaweiId;
    private static String vivoId;
    private static String xiaomiId;
    private static String oppoId;

    private static SharedPreferences prefs() {
        return App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * 恢复上次保存的配置
     */
    public static void restore() {
        // Keys missing from preferences load as null.
        SharedPreferences prefs = prefs();
        appName = prefs.getString("appName", null);
        huaweiId = prefs.getString("huawei", null);
        vivoId = prefs.getString("vivo", null);
        xiaomiId = prefs.getString("xiaomi", null);
        oppoId = prefs.getString("oppo", null);
    }

    /**
     * 审核标记：应用配置返回的 appName，"1" 表示审核中
     */
    public static String getAuditFlag() {
        return appName;
    }

    /**
     * 当前渠道的广告位 id
     */
    public static String getAdCodeId() {
        // Picks the id by the build's channel string resource. For example, channel "vivo" returns
        // vivoId, while an unlisted channel returns null, which AdRecord treats as ads off.
        switch (App.getContext().getString(R.string.channel)) {
            case "huawei":
                return huaweiId;
            case "vivo":
                return vivoId;
            case "xiaomi":
                return xiaomiId;
            case "oppo":
                return oppoId;
            default:
                return null;
        }
    }

    /**
     * Returns its input so each setter can store and assign in one line; apply writes to disk
     * asynchronously.
     */
    private static String save(String key, String value) {
        prefs().edit().putString(key, value).apply();
        return value;
    }

    public static void setAppName(String value) {
        appName = save("appName", value);
    }

    public static void setHuaweiId(String value) {
        huaweiId = save("huawei", value);
    }

    public static void setVivoId(String value) {
        vivoId = save("vivo", value);
    }

    public static void setXiaomiId(String value) {
        xiaomiId = save("xiaomi", value);
    }

    public static void setOppoId(String value) {
        oppoId = save("oppo", value);
    }
}
