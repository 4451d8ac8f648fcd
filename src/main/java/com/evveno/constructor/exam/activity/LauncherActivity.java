/*
 * Launch screen that fetches a remote config, decides from it whether ads are disabled and sets
 * AdRecord.adIntervalMs, then either shows a splash ad or goes straight to MainActivity. initViews
 * picks one of two config requests. Each request ends in scheduleSplashAd, either on a parsed
 * response or after its third failed attempt. scheduleSplashAd waits 500 ms on the main handler
 * and then calls initAdSdkAndShowSplash. That method starts analytics and the TTAdSdk only when
 * ads stay enabled, and loadSplashAd puts the ad view into mSplashContainer. Ad errors, timeouts,
 * skips, countdown end, SDK init failure and disabled ads all lead to startMainActivity.
 */
package com.evveno.constructor.exam.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.evveno.constructor.exam.R;
import com.evveno.constructor.exam.ad.AdRecord;
import com.evveno.constructor.exam.config.AppConfig;
import com.evveno.constructor.exam.ad.AdManager;
import com.evveno.constructor.exam.ad.ScreenUtils;
import com.evveno.constructor.exam.base.BaseActivity;
import com.evveno.constructor.exam.loginAndVip.model.AdConfigModel;
import com.evveno.constructor.exam.manager.AppManager;
import com.evveno.constructor.exam.manager.UserManager;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public class LauncherActivity extends BaseActivity {

    /**
     * Filled in by LauncherActivity_ViewBinding from R.id.splash_container; loadSplashAd still
     * checks it for null before adding the ad view.
     */
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.splash_container) FrameLayout mSplashContainer;
    /**
     * Shared by both config requests. Starting at 1, a failure re-sends the request while the
     * count is 1 or 2 and bumps it. The third consecutive failure (count 3) moves on to
     * scheduleSplashAd, so there are three attempts in all.
     */
    private int retryCount = 1; // 网络重试计数器
    /**
     * Read only in loadSplashAd. When true, both the express height in dp and the image height in
     * px are scaled by 4/5, e.g. 2340 px becomes 1872 px.
     */
    private boolean useSmallSplashSize = false; //是否将开屏广告高度缩小为4/5
    /**
     * Bound to the main looper so the delayed SDK init runs on the UI thread. onDestroy clears its
     * pending callbacks so a posted init cannot fire after the activity is gone.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Finishing right after startActivity drops the launcher from the back stack, and the finish
     * override below removes the exit animation.
     */
    private void startMainActivity() {
        Intent intent = new Intent(context, MainActivity.class);
        startActivity(intent);
                finish();
    }

    // =============== 广告配置获取 =================
    private void fetchAdConfig() {
        // The audit flag is used as the lookup key for api/queryConfigByKey, unlike
        // fetchAppConfig, which uses a fixed key.
        String audit = AppConfig.getAuditFlag();
        RxHttpFormParam req = RxHttp.postForm("api/queryConfigByKey");
        req.add("key", audit);
        ((ObservableLife) req.asClass(AdConfigModel.class)
                .to(RxLife.to(this)))
                .subscribe(new io.reactivex.rxjava3.observers.DisposableObserver<AdConfigModel>() {
                    @Override
                    public void onComplete() {
                    }
                    @Override
                    public void onNext(AdConfigModel data) {
                        // Only a 200 code with a non-null obj map gets the full rule set. Any
                        // other response decides adDisabled from closeAd alone (1 means disabled)
                        // before scheduling the splash.
                        int code = data.getCode();
                        if (code == 200) {
                            Map<String, String> config = data.getObj();
                            if (config != null) {
                                String status = config.get("status");
                                // A status of "0" together with the value "1.1" stored under this
                                // build's channel name forces ads off, whatever closeAd says.
                                if ("0".equals(status)&&"1.1".equalsIgnoreCase(config.get(getString(R.string.channel)))) {
                                    AppConfig.adDisabled = true;
                                } else {
                                    String channel = getString(R.string.channel);
                                    // closeAd counts only for huawei and vivo builds, and only
                                    // when it is not -1. E.g. a vivo build with closeAd 1 is
                                    // disabled. An oppo build, or closeAd -1, instead compares the
                                    // channel entry with "1.1" ignoring case, so a missing entry
                                    // leaves ads enabled.
                                    if (data.getCloseAd() == -1 || (!"huawei".equals(channel) && !"vivo".equals(channel))) {
                                        AppConfig.adDisabled = "1.1".equalsIgnoreCase(config.get(getString(R.string.channel)));
                                    } else {
                                        AppConfig.adDisabled = (data.getCloseAd() == 1);
                                    }
                                }
                                AppConfig.vacation = data.getVacation();
                                // Status "0" replaces the server's vacation value with 0 and a
                                // 2-minute interval. Otherwise vacation 0, 1 and 2 map to 120000,
                                // 60000 and 30000 ms, and any other value leaves
                                // AdRecord.adIntervalMs as it was.
                                if ("0".equals(status)) {
                                    AdRecord.adIntervalMs = (2 * 60L) * 1000L;
                                    AppConfig.vacation = 0;
                                } else if(AppConfig.vacation==0){
                                    AdRecord.adIntervalMs = (2 * 60L) * 1000L;
                                }else if (AppConfig.vacation==1) {
                                    AdRecord.adIntervalMs = (60L) * 1000L;
                                }else if (AppConfig.vacation==2) {
                                    AdRecord.adIntervalMs = (30L) * 1000L;
                                }
                            } else {
                                AppConfig.adDisabled = data.getCloseAd() == 1; // 禁用
                            }
                        } else {
                            AppConfig.adDisabled = data.getCloseAd() == 1; // 禁用
                        }
                        // Reached for every parsed response, so the splash flow continues whatever
                        // the config contains.
                        scheduleSplashAd();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // See retryCount. Once three attempts have failed, the flow goes on with
                        // whatever adDisabled value AppConfig already held.
                        if (retryCount > 2) {
                            scheduleSplashAd();
                        } else {
                            retryCount++;
                            fetchAdConfig();
                        }
                    }
                });
    }

    /**
     * Uses the build's channel string as the analytics channel and the phone device type. It is
     * called only from initAdSdkAndShowSplash when ads are enabled, so launches with ads disabled
     * do not start analytics here.
     */
    private void initUmengAnalytics() {
        UMConfigure.init(
                this,
                "YOUR_UMENG_APP_KEY",
                getString(R.string.channel),
                UMConfigure.DEVICE_TYPE_PHONE,
                ""
        );
        // Lets the analytics SDK collect activity pages automatically rather than through manual
        // page calls.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * If the SDK already reports a successful init, the ad is requested at once. Otherwise
     * AdManager.init runs first, and its success or failure callback decides between loading the
     * ad and going to MainActivity.
     */
    private void initAdSdkAndShowSplash() {
        // 判断广告配置
        if (!AppConfig.adDisabled) {
            initUmengAnalytics();

            Log.i("广告TAG", "开始初始化");
            if(TTAdSdk.isInitSuccess()){
                Log.i("广告TAG", "初始化成功1");
                loadSplashAd();
           }else {
                // 穿山甲 SDK 初始化完成后再请求广告
                AdManager.init(new TTAdSdk.InitCallback() {
                    @Override
                    public  void fail(int i, String s) {
                        Log.i("广告TAG", "初始化失败");
                        // Records the failure in the shared AppConfig.adDisabled flag before
                        // leaving the screen.
                        AppConfig.adDisabled = true;
                        // 初始化失败时直接进入主页
                        startMainActivity();
                    }
                    @Override public void success() {
                        Log.i("广告TAG", "初始化成功");
                        loadSplashAd();
                    }
                });
            }
        } else {
            startMainActivity();
        }
    }

    private void loadSplashAd(){
       // The express view size is given in dp (screen width, plus a height derived from the pixel
       // height), while the image size uses raw pixels; both go into the same AdSlot.
       float expressViewWidth = ScreenUtils.getScreenWidthDp(this);
       int realWidth = ScreenUtils.getScreenWidthPx(this);
      int realHeight = ScreenUtils.getScreenHeightPx(this);
       float expressViewHeight = ScreenUtils.getExpressHeightDp(this, realHeight);
       if (useSmallSplashSize) {
                expressViewHeight = expressViewHeight * 4f / 5.0f;
                realHeight = (int) (realHeight * 4 / 5f);
       }
       TTAdNative adNativeLoader = AdManager.get().createAdNative(this);
       // The slot's code id comes from AppConfig. scheduleSplashAd already forced ads off when
       // that id was empty, so this request only runs with a non-empty id.
       AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AppConfig.getAdCodeId())
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(realWidth, realHeight)
                .build();
       TTAdNative.SplashAdListener listener = new TTAdNative.SplashAdListener() {
           @Override public void onError(int i, String s) {
                    Log.d("广告TAG", String.valueOf(s));
                    startMainActivity();
           }
           @Override public void onTimeout() {
                    startMainActivity();
           }
           // The loaded ad view replaces anything already in the container. If the view is
           // missing, the container was not bound, or the activity is already finishing, the user
           // goes to MainActivity instead.
           @Override public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                Log.d("广告TAG", "开屏广告请求成功");
                if (ttSplashAd == null) return;
                View view = ttSplashAd.getSplashView();
                if (view == null || mSplashContainer == null || isFinishing()) {
                        startMainActivity();
                    } else {
                        mSplashContainer.removeAllViews();
                        mSplashContainer.addView(view);
                        mSplashContainer.setVisibility(View.VISIBLE);
                        if (AppConfig.adDisabled) {
                            mSplashContainer.setClickable(false);
                            mSplashContainer.setEnabled(false);
                            view.setClickable(false);
                            view.setEnabled(false);
                        }
                    }
                // Only skip and countdown end leave the screen; the click and show callbacks just
                // log.
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        Log.d("广告TAG", "onAdClicked");
                    }
                    @Override
                    public void onAdShow(View view, int i) {
                        Log.d("广告TAG", "onAdShow");
                    }
                    @Override
                    public void onAdSkip() {
                        Log.d("广告TAG", "onAdSkip");
                        startMainActivity();
                    }
                    @Override
                    public void onAdTimeOver() {
                        Log.d("广告TAG", "onAdTimeOver");
                        startMainActivity();
                    }
                });
                // A download listener is attached only when the ad reports interaction type 4.
                if (ttSplashAd.getInteractionType() == 4) {
                    ttSplashAd.setDownloadListener(new TTAppDownloadListener() {
                        boolean started=false;
                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!started){
                                started = true;
                            }
                        }
                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        }
                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        }
                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        }
                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }
                        @Override
                        public void onIdle(){
                        }
                    });
                }
            }
        };
        // The third argument is the load timeout in milliseconds: if 3000 ms pass without a
        // result, onTimeout sends the user to MainActivity.
        adNativeLoader.loadSplashAd(adSlot, listener, 3000);
    }


    // ================= 应用配置获取 =================
    private void fetchAppConfig() {
        RxHttpFormParam req = RxHttp.postForm("api/queryConfigByKey");
        // Uses a fixed key instead of the audit flag. Besides the ad rules, the response map also
        // supplies the app name and the per-store ids saved into AppConfig.
        req.add("key", "com.evveno.constructor.exam");
        ((ObservableLife) req.asClass(AdConfigModel.class)
                .to(RxLife.to(this)))
                .subscribe(new io.reactivex.rxjava3.observers.DisposableObserver<AdConfigModel>() {
                    @Override
                    public void onComplete() {
                    }
                    @Override
                    public void onNext(AdConfigModel data) {
                        int code = data.getCode();
                        if (code == 200) {
                            Map<String, String> config = data.getObj();
                            if (config != null) {
                                AppConfig.setAppName(config.get("appName"));
                                AppConfig.setHuaweiId(config.get("huawei"));
                                AppConfig.setVivoId(config.get("vivo"));
                                AppConfig.setXiaomiId(config.get("xiaomi"));
                                AppConfig.setOppoId(config.get("oppo"));
                                String channel = getString(R.string.channel);
                                // Same channel rule as fetchAdConfig, but without the status "0"
                                // check that there forces ads off first.
                                if (data.getCloseAd() == -1 || (!"huawei".equals(channel) && !"vivo".equals(channel))) {
                                    AppConfig.adDisabled = "1.1".equalsIgnoreCase(config.get(getString(R.string.channel)));
                                } else {
                                    AppConfig.adDisabled = (data.getCloseAd() == 1);
                                }
                                AppConfig.vacation = data.getVacation();
                                // The interval mapping matches fetchAdConfig: status "0" resets
                                // vacation to 0 with 2 minutes, and vacation 0, 1 and 2 give
                                // 120000, 60000 and 30000 ms.
                                String status=config.get("status");
                                if ("0".equals(status)) {
                                    AdRecord.adIntervalMs = (2 * 60L) * 1000L;
                                    AppConfig.vacation = 0;
                                }else if(AppConfig.vacation==0){
                                    AdRecord.adIntervalMs = (2 * 60L) * 1000L;
                                }else if (AppConfig.vacation==1) {
                                    AdRecord.adIntervalMs = (60L) * 1000L;
                                }else if (AppConfig.vacation==2) {
                                    AdRecord.adIntervalMs = (30L) * 1000L;
                                }
                            } else {
                                AppConfig.adDisabled = data.getCloseAd() == 1;
                            }
                        } else {
                            AppConfig.adDisabled = data.getCloseAd() == 1;
                        }
                        scheduleSplashAd();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Shares retryCount with fetchAdConfig; initViews starts only one of the
                        // two requests per launch.
                        if (retryCount > 2) {
                            scheduleSplashAd();
                        } else {
                            retryCount++;
                            fetchAppConfig();
                        }
                    }
                });
    }

    // ================= 广告定时 =================
    private void scheduleSplashAd() {
        // An empty ad code id disables ads, so initAdSdkAndShowSplash goes straight to
        // MainActivity instead of requesting an ad without a slot id.
        if(TextUtils.isEmpty(AppConfig.getAdCodeId())){
            AppConfig.adDisabled = true;
         }
        // The 500 ms delay runs on the main handler, whose pending posts onDestroy removes.
        handler.postDelayed(() -> initAdSdkAndShowSplash(), 500);
   }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void initViews() {
        // When the system brings an existing task forward through this activity, it closes at once
        // so the config and splash flow does not run again over the running app.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();return;
        }
        // The managers are initialised before any config request is sent.
        AppManager.init();
        UserManager.getInstance().init();
        String audit = AppConfig.getAuditFlag();
        // An audit flag of "1" or a missing ad code id selects the fixed-key app config. Any other
        // flag value is sent as the key in fetchAdConfig.
        if ("1".equals(audit)||TextUtils.isEmpty(AppConfig.getAdCodeId())) {
            fetchAppConfig();
        } else {
            fetchAdConfig();
        }
    }


    @Override
    public void finish() {
        super.finish();
        // Passing 0,0 turns off the close transition for every exit path, including the early
        // brought-to-front exit in initViews.
        overridePendingTransition(0,0);
    }

    @Override
    protected void onDestroy() {
        // Removing pending handler work stops a delayed SDK init from running on a destroyed
        // activity. The container's views are released before the base class tears down.
        handler.removeCallbacksAndMessages(null);
        if (mSplashContainer!=null) mSplashContainer.removeAllViews();
        super.onDestroy();
    }
}
