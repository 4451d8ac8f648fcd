/*
 * Shows one of three legal pages in a WebView, chosen by the int "type" extra. A value of 0
 * fetches the privacy policy from the server, 2 loads the bundled purchase-notice page, and any
 * other value loads the bundled user agreement. After each page finishes loading, a listener calls
 * page JavaScript to fill in the company name, app name and QQ number. It also sets extra fields
 * for type 2 and for one build channel. The policy request shows a loading dialog that each result
 * path dismisses, and a failed or unusable response falls back to a bundled policy page.
 */
package com.evveno.constructor.exam.activity;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;

import com.evveno.constructor.exam.R;
import com.evveno.constructor.exam.ViewIds;
import com.evveno.constructor.exam.base.BaseActivity;
import com.evveno.constructor.exam.config.AppConfig;
import com.evveno.constructor.exam.loginAndVip.model.PolicyModel;
import com.evveno.constructor.exam.view.ProgressWebView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class PrivacyActivity extends BaseActivity {
    public static final Companion Companion = new Companion(null);
    /**
     * Lazily created map from view id to the view found for it; filled only by findCachedView.
     */
    private HashMap viewCache;

    
    @Override
    protected int getLayoutId() { 
        return R.layout.activity_privacy;
    }

    
    @Override
    protected void initViews() { 
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() { 
            @Override
            public final void onClick(View view) { 
                PrivacyActivity.this.finish();
            }
        });
        // A missing extra defaults to 0, which selects the server-fetched privacy policy below.
        int pageType = getIntent().getIntExtra("type", 0);
        ProgressWebView webView = (ProgressWebView) findCachedView(ViewIds.webView);
        Intrinsics.checkNotNullExpressionValue(webView, "webView");
        WebSettings settings = webView.getSettings();
        Intrinsics.checkNotNullExpressionValue(settings, "webView.settings");
        // JavaScript must be enabled for the evaluateJavascript calls made after each page load.
        settings.setJavaScriptEnabled(true);
        ProgressWebView webView2 = (ProgressWebView) findCachedView(ViewIds.webView);
        Intrinsics.checkNotNullExpressionValue(webView2, "webView");
        WebSettings settings2 = webView2.getSettings();
        Intrinsics.checkNotNullExpressionValue(settings2, "webView.settings");
        settings2.setDefaultTextEncodingName("UTF-8");
        ((ProgressWebView) findCachedView(ViewIds.webView)).setOnPageFinishedListener(new ProgressWebView.OnPageFinishedListener() { 
            @Override 
            public final void onPageFinished() { 
                ((ProgressWebView) PrivacyActivity.this.findCachedView(ViewIds.webView)).evaluateJavascript("setCompany('" + PrivacyActivity.this.getString(R.string.companyname) + "')", CompanyNameCallback.INSTANCE);
                ((ProgressWebView) PrivacyActivity.this.findCachedView(ViewIds.webView)).evaluateJavascript("textModify('" + PrivacyActivity.this.getString(R.string.app_name) + "')", AppNameCallback.INSTANCE);
                ((ProgressWebView) PrivacyActivity.this.findCachedView(ViewIds.webView)).evaluateJavascript("setQQ('" + AppConfig.qqNumber + "')", QqCallback.INSTANCE);
                // For type 2, e.g. start(ctx, 2), two more fields are set on top of the three
                // common ones.
                if (pageType == 2) {
                    ((ProgressWebView) PrivacyActivity.this.findCachedView(ViewIds.webView)).evaluateJavascript("setVipContent('海量题库，视频课程，历年真题，无广告打扰')", VipNoticeCallback.INSTANCE);
                    ((ProgressWebView) PrivacyActivity.this.findCachedView(ViewIds.webView)).evaluateJavascript("setqq('" + AppConfig.qqNumber + "')", QqSetCallback.INSTANCE);
                }
                // Compares the channel string resource with one fixed channel name; only that
                // build gets the extra notice.
                if (Intrinsics.areEqual("vivo", PrivacyActivity.this.getString(R.string.channel))) {
                    ((ProgressWebView) PrivacyActivity.this.findCachedView(ViewIds.webView)).evaluateJavascript("setNotice('穿山甲有可能会启用定向推送向用户推送广告，用户可以在我的-个性化推荐-关闭个性化推荐。')", ChannelNoticeCallback.INSTANCE);
                }
            } 
        });
        // Trace: type 1 is nonzero and not 2, so it loads the user agreement; type 0 skips this
        // block and goes to the remote policy.
        if (pageType != 0) {
            QMUITopBarLayout topBarLayout = (QMUITopBarLayout) findCachedView(ViewIds.topBar);
            if (pageType == 2) {
                topBarLayout.setTitle("购买须知");
                ((ProgressWebView) findCachedView(ViewIds.webView)).loadUrl("file:///android_asset/vip.html");
                return;
            }
            topBarLayout.setTitle("用户协议");
            ((ProgressWebView) findCachedView(ViewIds.webView)).loadUrl("file:///android_asset/user_agreement.html");
            return;
        }
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("隐私政策");
        loadPolicy();
    }

    
    /**
     * Posts a form to api/getPolicy with the package name as umengid, and ties the subscription to
     * this activity's lifecycle through RxLife.
     */
    private final void loadPolicy() { 
        // Closed again by onNext, onComplete or onError, whichever runs.
        showTipDialog("加载中...");
        RxHttpFormParam request = RxHttp.postForm("api/getPolicy");
        request.add("umengid", "com.evveno.constructor.exam");
        ((ObservableLife) request.asClass(PolicyModel.class).to(RxLife.to(this))).subscribe(new io.reactivex.rxjava3.observers.DisposableObserver<PolicyModel>() { 
            @Override 
            public void onComplete() { 
                PrivacyActivity.dismissLoading(PrivacyActivity.this);
            }

            @Override
            public void onNext(PolicyModel policyModel) { 
                PrivacyActivity.dismissLoading(PrivacyActivity.this);
                // A null model throws here instead of reaching the fallback.
                Intrinsics.checkNotNull(policyModel);
                // Only a 200 code with a non-null obj and non-empty privContent shows server text;
                // e.g. code 500, a missing obj or an empty privContent all fall through to the
                // bundled page.
                if (policyModel.code == 200) {
                    PolicyModel.Obj obj = policyModel.obj;
                    if (obj != null) {
                        String str = obj.privContent;
                        if (!TextUtils.isEmpty(str)) {
                            ((ProgressWebView) PrivacyActivity.this.findCachedView(ViewIds.webView)).loadDataWithBaseURL(null, Html.fromHtml(str).toString(), "text/html", "UTF-8", null);
                            return;
                        }
                    }
                }
                // Fall back to the bundled policy page
                ((ProgressWebView) PrivacyActivity.this.findCachedView(ViewIds.webView)).loadUrl("file:///android_asset/privacy_policy.html");
            }

            // Network or parse failures still show the bundled policy, so the screen is not left
            // empty.
            @Override
            public void onError(Throwable th) { 
                PrivacyActivity.dismissLoading(PrivacyActivity.this);
                ((ProgressWebView) PrivacyActivity.this.findCachedView(ViewIds.webView)).loadUrl("file:///android_asset/privacy_policy.html");
            }
        });
    }

    /**
     * Static entry point that forwards to Companion.start.
     */
    public static final void start(Context context, int i) {
        Companion.start(context, i);
    }

    // Looks up views by id, caching the results
    public View findCachedView(int i) { 
        // A null lookup result is stored too, but a stored null reads as a miss, so a missing id
        // is searched again on each call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    public static final class Companion {
        private Companion() {  
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns without launching when context is null; otherwise it starts this activity with i
         * as the "type" extra.
         */
        public final void start(Context context, int i) { 
            if (context == null) {
                return;
            }
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(context, PrivacyActivity.class, new Pair[]{TuplesKt.to("type", Integer.valueOf(i))});
        }
    }

    /**
     * Static helper the anonymous observer uses to close the loading dialog.
     */
    public static final void dismissLoading(PrivacyActivity privacyActivity) {
        privacyActivity.dismissTipDialog();
    }
}
