package com.evveno.constructor.exam.activity;

import android.webkit.ValueCallback;

final class QqCallback<T> implements ValueCallback<String> { 
    public static final QqCallback INSTANCE = new QqCallback();

    @Override
    public final void onReceiveValue(String str) { 
    }
}
