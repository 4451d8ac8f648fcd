/*
 * Shared no-op receiver for the result of the channel-only setNotice script call; the value is
 * discarded.
 */
package com.evveno.constructor.exam.activity;

import android.webkit.ValueCallback;

final class ChannelNoticeCallback implements ValueCallback<String> { 
    public static final ChannelNoticeCallback INSTANCE = new ChannelNoticeCallback();

    @Override
    public final void onReceiveValue(String str) { 
    }
}
