/*
 * Hands the Intent that WeChat opened it with to WechatLoginHelper when init has run. It then
 * finishes at once without showing anything.
 */
package com.evveno.constructor.exam.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.evveno.constructor.exam.util.WechatLoginHelper;

/**
 * 微信回调页：微信把授权结果交到这里，转给发起登录的 WechatLoginHelper
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatLoginHelper helper = WechatLoginHelper.getInstance();
        if (helper != null) {
            helper.handleIntent(getIntent());
        }
        finish();
    }
}
