/*
 * Shared no-op receiver for the setqq script result sent to the purchase-notice page.
 */
package com.evveno.constructor.exam.activity;

import android.webkit.ValueCallback;

final class QqSetCallback implements ValueCallback<String> { 
    public static final QqSetCallback INSTANCE = new QqSetCallback();

    @Override
    public final void onReceiveValue(String str) { 
    }
}
