/*
 * Shared no-op receiver for the result of the setCompany script call; the returned value is
 * discarded.
 */
package com.evveno.constructor.exam.activity;

import android.webkit.ValueCallback;

final class CompanyNameCallback implements ValueCallback<String> { 
    public static final CompanyNameCallback INSTANCE = new CompanyNameCallback();

    @Override
    public final void onReceiveValue(String str) { 
    }
}
