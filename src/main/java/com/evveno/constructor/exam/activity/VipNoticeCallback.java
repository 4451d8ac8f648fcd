/*
 * Shared no-op receiver for the setVipContent script result on the purchase-notice page; value
 * discarded.
 */
package com.evveno.constructor.exam.activity;

import android.webkit.ValueCallback;

final class VipNoticeCallback implements ValueCallback<String> { 
    public static final VipNoticeCallback INSTANCE = new VipNoticeCallback();

    @Override
    public final void onReceiveValue(String str) { 
    }
}
