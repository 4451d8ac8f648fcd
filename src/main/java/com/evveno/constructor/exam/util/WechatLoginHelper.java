/*
 * Wraps the WeChat SDK login as a process-wide singleton. init registers the app, and login stores
 * a callback and sends an auth request. WXEntryActivity later passes WeChat's returning Intent to
 * handleIntent. The SDK then calls onResp, which turns an auth response into one of the callback's
 * three methods.
 */
package com.evveno.constructor.exam.util;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录：通过微信开放平台 SDK 拉起微信授权，授权结果由 WXEntryActivity 交回
 */
public class WechatLoginHelper implements IWXAPIEventHandler {
    /**
     * Null until init runs; getInstance returns it as is, and WXEntryActivity checks it for null.
     */
    private static WechatLoginHelper instance;
    private final IWXAPI api;
    private WechatLoginCallback callback;

    private WechatLoginHelper(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        api.registerApp(appId);
    }

    public static void init(Context context, String appId) {
        instance = new WechatLoginHelper(context, appId);
    }

    public static WechatLoginHelper getInstance() {
        return instance;
    }

    public void login(WechatLoginCallback callback) {
        // Stored before the checks so that onResp can reach it. Each login replaces the previous
        // callback, and the callback stays set after a response.
        this.callback = callback;
        // 未安装微信或拉起失败时无法登录
        if (!api.isWXAppInstalled()) {
            callback.onFailure();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        // When sendReq returns false, failure is reported here at once instead of through onResp.
        if (!api.sendReq(req)) {
            callback.onFailure();
        }
    }

    public void handleIntent(Intent intent) {
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types, and responses that arrive before any login call, are ignored.
        if (callback == null || !(resp instanceof SendAuth.Resp)) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            callback.onSuccess(((SendAuth.Resp) resp).code);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            callback.onCancel();
        } else {
            callback.onFailure();
        }
    }

    public interface WechatLoginCallback {
        void onSuccess(String code);

        void onFailure();

        void onCancel();
    }
}
