/*
 * Application entry that keeps a static handle to itself for code without a Context, then creates
 * the storage folder and sets up HTTP on start.
 */
package com.evveno.constructor.exam;

import android.app.Application;

import com.evveno.constructor.exam.storage.FolderUtils;
import com.evveno.constructor.exam.storage.RxHttpConfig;

public class App extends Application {
    private static App context;

    public static App getContext() {
        return context;
    }

    /**
     * 应用数据目录（题库数据库等）
     */
    public String getStorageDir() {
        return getFilesDir().getAbsolutePath() + "/exam";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the setup calls below; until onCreate runs, getContext returns null.
        context = this;
        FolderUtils.createFolder(getStorageDir());
        RxHttpConfig.init(this);
    }
}
