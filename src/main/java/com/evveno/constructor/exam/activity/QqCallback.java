/*
 * Shared no-op receiver for the setQQ script result; the returned value is ignored.
 */
package com.evveno.constructor.exam.activity;

import android.webkit.ValueCallback;

final class QqCallback implements ValueCallback<String> { 
    public static final QqCallback INSTANCE = new QqCallback();

    @Override
    public final void onReceiveValue(String str) { 
    }
}
