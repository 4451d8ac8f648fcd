/*
 * Startup step that reloads the last saved app configuration into AppConfig.
 */
package com.evveno.constructor.exam.manager;

import com.evveno.constructor.exam.config.AppConfig;

/**
 * 应用启动时的初始化
 */
public class AppManager {
    public static void init() {
        // 上次从服务端取到的应用配置（审核标记、广告位 id）
        AppConfig.restore();
    }
}
