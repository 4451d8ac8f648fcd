/*
 * Shared no-op receiver for the result of the textModify script call that passes the app name.
 */
package com.evveno.constructor.exam.activity;

import android.webkit.ValueCallback;

final class AppNameCallback implements ValueCallback<String> { 
    public static final AppNameCallback INSTANCE = new AppNameCallback();

    @Override
    public final void onReceiveValue(String str) { 
    }
}
