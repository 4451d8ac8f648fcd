package com.evveno.constructor.exam.activity;

import android.webkit.ValueCallback;

final class ChannelNoticeCallback<T> implements ValueCallback<String> { 
    public static final ChannelNoticeCallback INSTANCE = new ChannelNoticeCallback();

    @Override
    public final void onReceiveValue(String str) { 
    }
}
