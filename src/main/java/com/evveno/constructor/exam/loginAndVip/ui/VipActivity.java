/*
 * Runs the membership purchase screen. initViews sets up the top bar, selects the first plan card
 * and Alipay, then calls loadVipConfig, which posts for the plan list and lets refreshPriceTexts
 * fill names and prices for three fixed plan types. vipBtnClick handles every tap: payment icons
 * toggle wechatSelected, plan cards set curVipType and the open button label, and the open button
 * finds the plan price and starts Alipay or WeChat payment. After payment succeeds,
 * updateVipOnServer reports the order, and onVipOpenSuccess saves the user and closes with
 * RESULT_OK. These steps share the state curVipType, vipList, wechatSelected and payMode.
 */
package com.evveno.constructor.exam.loginAndVip.ui;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evveno.constructor.exam.App;
import com.evveno.constructor.exam.R;
import com.evveno.constructor.exam.ViewIds;
import com.evveno.constructor.exam.activity.PrivacyActivity;
import com.evveno.constructor.exam.base.BaseActivity;
import com.evveno.constructor.exam.config.AppConfig;
import com.evveno.constructor.exam.manager.UserManager;
import com.evveno.constructor.exam.util.VipTypeHelper;
import com.evveno.constructor.exam.util.pay.AlipayCallback;
import com.evveno.constructor.exam.util.pay.OrderInfoUtil;
import com.evveno.constructor.exam.util.pay.task.AlipayTask;
import com.evveno.constructor.exam.loginAndVip.model.ApiModel;
import com.evveno.constructor.exam.loginAndVip.model.User;
import com.evveno.constructor.exam.loginAndVip.model.VipConfigModel;
import com.evveno.constructor.exam.loginAndVip.model.VipGoodsModel;
import com.evveno.constructor.exam.loginAndVip.wechatpay.WechatModel;
import com.evveno.constructor.exam.loginAndVip.wechatpay.WechatPayTools;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import kotlin.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class VipActivity extends BaseActivity {
    /**
     * Created on first use by findViewCached and maps a view id to the view found for it. A null
     * lookup is stored as null, so the next call treats it as a miss and searches again.
     */
    private HashMap viewCache;
    /**
     * Must hold one of the three plan names that the switches and equals calls below compare
     * against. initViews sets it before any of those run, and getCurrentPrice and the payment
     * methods call equals on it.
     */
    private String curVipType; // 当前选中的vip类型
    /**
     * Plans returned by the server and matched to curVipType by product name. A load counts as
     * complete only when the list ends up with exactly three entries.
     */
    private final ArrayList<VipGoodsModel> vipList = new ArrayList<VipGoodsModel>();
    /**
     * Read and written from outside through getPayMode and setPayMode. payWithWechat sets it back
     * to 3 before each WeChat order.
     */
    private int payMode = 3;
    /**
     * Picks the payment path in vipBtnClick. initViews sets it to false, so Alipay is what the
     * screen starts with.
     */
    private boolean wechatSelected = true; // 当前选择微信支付

    // Accessors used by the helper classes and callbacks.
    private void hideLoading() {
        dismissTipDialog();
    }
    private void showTopBarTip(View view, String tip) {
        showFailTip(view, tip);
    }
    /**
     * These static bridges expose private state and steps to code outside the class, such as the
     * consumer and listener objects below that are given this activity.
     */
    public static final void hideLoading(VipActivity activity) {
        activity.hideLoading();
    }
    public static final int getPayMode(VipActivity activity) {
        return activity.payMode;
    }
    public static final void setPayMode(VipActivity activity, int payMode) {
        activity.payMode = payMode;
    }
    public static final String getCurVipType(VipActivity activity) {
        return activity.curVipType;
    }
    /**
     * Passes an outside result to onVipOpenSuccess, which saves the user and finishes the screen.
     */
    public static final void handleVipOpened(VipActivity activity, User user) {
        activity.onVipOpenSuccess(user);
    }
    /**
     * Lets outside code submit a paid order number to the server, the same step the Alipay success
     * callback takes directly.
     */
    public static final void submitVipUpdate(VipActivity activity, String orderNo) {
        activity.updateVipOnServer(orderNo);
    }
    public static final void showTopBarTip(VipActivity activity, View view, String tip) {
        activity.showTopBarTip(view, tip);
    }


    /**
     * 生成订单号
     */
    private String generateOutTradeNo() {
        // Math.random()*9+1 lies in [1,10), so num is 1000 to 9999. For example, 0.5 gives
        // 5.5*1000 = 5500, which is then joined as millis_5500_channel.
        int num = (int) ((Math.random() * 9 + 1) * 1000);
        return System.currentTimeMillis() + "_" + num + "_" + getString(R.string.channel);
    }

    /**
     * 获取当前应用包名
     */
    private String getAppPackageName() {
        try {
            // Reads the package name back from PackageManager. On any exception it prints the
            // trace and returns null, and payWithWechat passes that null on into WechatModel.
            PackageManager manager = App.getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    App.getContext().getPackageName(), 0);
            return info.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取当前会员价
     */
    private String getCurrentPrice() {
        VipGoodsModel curVipModel = null;
        // Scans for the first plan whose product name equals curVipType, which must be non-null
        // here.
        for (int i = 0, n = vipList.size(); i < n; i++) {
            curVipModel = vipList.get(i);
            if (curVipType.equals(curVipModel.getProductName())) {
                return curVipModel.getProductPrice();
            }
        }
        // On a miss it returns "0", a non-empty string, so the empty check in vipBtnClick passes
        // and the price parses to 0.
        return "0";
    }

    /**
     * 加载vip配置信息
     */
    private void loadVipConfig() {
        // Both the success and error branches below dismiss this wait dialog.
        showTipDialog("请稍后...");
        RxHttpFormParam request = RxHttp.postForm("api/queryVipPriceByKey");
        request.add("key", "YOUR_APP_KEY");
        // RxLife.to(this) ties the subscription to this activity's lifecycle, so the response is
        // not delivered after the screen ends.
        com.rxjava.rxlife.ObservableLife lifecycle = (com.rxjava.rxlife.ObservableLife) request.asClass(VipConfigModel.class)
                .to(RxLife.to(this));
        lifecycle.subscribe(new io.reactivex.rxjava3.functions.Consumer<VipConfigModel>() {
            @Override
            public final void accept(VipConfigModel apiModel) {
                // The load succeeds only when the code is 200 and the list is non-empty with
                // exactly three plans in total. Every other outcome shows the exit/retry dialog.
                if (apiModel.getCode() == 200) {
                    Collection tmpList = apiModel.getObj();
                    if (!tmpList.isEmpty()) {
                        // New items are appended to vipList, not swapped in, so entries from an
                        // earlier attempt stay in it.
                        vipList.addAll(tmpList);
                        if (vipList.size() == 3) {
                            // 加载vip数据，更新到UI上
                            refreshPriceTexts();
                        } else {
                            showLoadErrorDialog(); // 加载vip信息失败
                        }
                    } else {
                        showLoadErrorDialog(); // 加载vip信息失败
                    }
                } else {
                    showLoadErrorDialog(); // 加载vip信息失败
                }
                hideLoading();
            }
        }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                hideLoading();
                showLoadErrorDialog(); // 加载vip信息失败
            }
        });
    }

    /**
     * 服务端更新vip信息
     */
    private void updateVipOnServer(String orderNo) {
        // Posts the current user's name and password, the chosen plan as converted by
        // VipTypeHelper.toServerType, and the paid order number. getCurUser() must be non-null at
        // this point.
        RxHttpFormParam request = RxHttp.postForm("api/updateVip");
        request.add("appid", "YOUR_APP_KEY");
        request.add("username", UserManager.getInstance().getCurUser().getUsername());
        request.add("psw", UserManager.getInstance().getCurUser().getPassword());
        request.add("vipType", VipTypeHelper.toServerType(curVipType));
        request.add("orderNo", orderNo);
        com.rxjava.rxlife.ObservableLife lifecycle = (com.rxjava.rxlife.ObservableLife) request.asClass(ApiModel.class)
                .to(RxLife.to(this));
        // Success and failure each go to a separate object built with this activity and the same
        // order number.
        lifecycle.subscribe(
                new VipOrderConsumer(this, orderNo),
                new VipErrorConsumer(this, orderNo)
        );
    }

    /**
     * 加载vip信息失败
     * 提示重新加载
     */
    private void showLoadErrorDialog() {
        // The dialog cannot be cancelled, so it offers only two ways out: exit closes the screen,
        // and retry dismisses the dialog and calls loadVipConfig again.
        com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder builder =
                new com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder(this);
        builder.setTitle("提示");
        builder.setMessage("会员数据加载失败");
        builder.setCancelable(false);
        builder.addAction("退出", new com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(com.qmuiteam.qmui.widget.dialog.QMUIDialog dialog, int index) {
                dialog.dismiss();
                finish();
            }
        });
        builder.addAction(0, "重试", 0, new com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(com.qmuiteam.qmui.widget.dialog.QMUIDialog dialog, int position) {
                dialog.dismiss();
                loadVipConfig();
            }
        });
        builder.create(R.style.QMUI_Dialog).show();
    }

    /**
     * 使用支付宝支付
     */
    private void payWithAlipay(int price) {
        String orderInfo;
        String subject;
        String outTradeNo = generateOutTradeNo();
        if (TextUtils.isEmpty(outTradeNo)) { // 订单无效
            finish();
            Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }

        // The subject is the app name plus the chosen card's displayed name. After
        // refreshPriceTexts runs, that gives for example appName-年度会员. A type outside the three
        // names leaves only the app name.
        subject = getString(R.string.app_name);
        if (curVipType.equals("永久会员")) { // 永久会员
            subject += "-" + ((TextView) findViewCached(ViewIds.name1)).getText().toString();
        } else if (curVipType.equals("年度会员")) { // 年度会员
            subject += "-" + ((TextView) findViewCached(ViewIds.name2)).getText().toString();
        } else if (curVipType.equals("月度会员")) { // 月度会员
            subject += "-" + ((TextView) findViewCached(ViewIds.name3)).getText().toString();
        }
        // The price goes in unchanged, in the server's own unit, unlike the WeChat path, which
        // receives it multiplied by 100.
        Map<String, String> params = OrderInfoUtil.buildOrder(
                "YOUR_ALIPAY_APP_ID",
                true,
                App.getContext().getPackageName(),
                String.valueOf(price),
                subject,
                outTradeNo);
        orderInfo = OrderInfoUtil.buildOrderParam(params);
        // The order parameters are signed, and the signature is appended after '&' to make the
        // string handed to AlipayTask.
        String sign = OrderInfoUtil.getSign(params, "YOUR_RSA2_PRIVATE_KEY", true);
        orderInfo += "&" + sign;

        showTipDialog("正在支付，请稍后...");
        AlipayTask task = new AlipayTask(this);
        task.setOrderInfo(orderInfo);
        task.setCallback(new AlipayCallback() {
            @Override
            public void onPayResult(String status, String result, String memo) {
                // Only status "9000" goes on to the server update and leaves the wait dialog open.
                // Every other status dismisses the dialog and shows a top-bar tip, with "6001"
                // getting the cancel text.
                if (status.equals("9000")) { // 成功
                    // The callback captures outTradeNo, so the server receives the same number
                    // that was sent to Alipay.
                    updateVipOnServer(outTradeNo);
                } else {
                    if (status.equals("6001")) { // 取消
                        hideLoading();
                        showTopBarTip(((QMUITopBarLayout) findViewCached(ViewIds.topBar)), "支付取消");
                    } else {
                        hideLoading();
                        showTopBarTip(((QMUITopBarLayout) findViewCached(ViewIds.topBar)), "支付失败");
                    }
                }
            }
        });
        task.setShowLoading(true);
        task.pay();
    }

    /**
     * 使用微信支付
     */
    private void payWithWechat(int price) {
        // The price arrives already multiplied by 100 in vipBtnClick. The three plan cases build
        // the same WechatModel except for the body text, which is the card name followed by the
        // app name.
        WechatModel wechatModel = null;
        String outTradeNo = generateOutTradeNo();
        if (TextUtils.isEmpty(outTradeNo)) {
            Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        switch (curVipType) {
            case "永久会员": // 永久会员
                wechatModel = new WechatModel(outTradeNo, String.valueOf(price),
                        ((TextView) findViewCached(ViewIds.name1)).getText() + "-" + getString(R.string.app_name),
                        getAppPackageName(),
                        "https://www.baidu.com/");
                break;
            case "年度会员":  // 年度会员
                wechatModel = new WechatModel(outTradeNo, String.valueOf(price),
                        ((TextView) findViewCached(ViewIds.name2)).getText() + "-" + getString(R.string.app_name),
                        getAppPackageName(),
                        "https://www.baidu.com/");
                break;
            case "月度会员": // 月度会员
                wechatModel = new WechatModel(outTradeNo, String.valueOf(price),
                        ((TextView) findViewCached(ViewIds.name3)).getText() + "-" + getString(R.string.app_name),
                        getAppPackageName(),
                        "https://www.baidu.com/");
                break;
        }
        // If curVipType matches none of the three names, wechatModel stays null and the screen
        // closes with a toast.
        if (wechatModel == null) {
            Toast.makeText(this, "会员信息获取失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        showTipDialog("正在支付，请稍后...");
        // WechatPayListener is given this activity and outTradeNo, so a later server update can
        // use the same order number.
        payMode = 3;
        WechatPayTools.wechatPayUnifyOrder(this, "", "", "", wechatModel,
                new WechatPayListener(this, outTradeNo));
    }

    /**
     * vip开通成功
     */
    private void onVipOpenSuccess(User user) {
        // Saves the returned user, clears the global ad flag, and reports RESULT_OK to the
        // activity that started this one before finishing.
        Toast.makeText(this, "会员开通成功", Toast.LENGTH_SHORT).show();
        UserManager.getInstance().saveUser(user); // 保存用户信息
        AppConfig.showAd = false;
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 刷新vip标题和价格
     */
    @SuppressLint("SetTextI18n")
    private void refreshPriceTexts() {
        // Each plan fills the card that matches its product name, and names outside the three
        // cases are ignored. A null name is skipped before the switch, because switching on a null
        // String throws.
        VipGoodsModel vipModel = null;
        for (int i = 0, n = vipList.size(); i < n; i++) {
            vipModel = vipList.get(i);
            if (vipModel.getProductName() == null) {
                continue;
            }
            switch (vipModel.getProductName()) {
                case "永久会员": {
                    TextView nameView = (TextView) findViewCached(ViewIds.name1);
                    nameView.setText(vipModel.getProductName());
                    TextView priceView = (TextView) findViewCached(ViewIds.price1);
                    // Prices get a yen sign prefix, so a price of 68 shows as ¥68. The original
                    // price is shown the same way.
                    priceView.setText("\u00a5" + vipModel.getProductPrice());
                    TextView orginalPriceView = (TextView) findViewCached(ViewIds.originalPrice1);
                    orginalPriceView.setText(
                            "\u00a5" + vipModel.getProductOriginalPrice());
                    break;
                }
                case "年度会员": {
                    TextView nameView = (TextView) findViewCached(ViewIds.name2);
                    nameView.setText(vipModel.getProductName());
                    TextView priceView = (TextView) findViewCached(ViewIds.price2);
                    priceView.setText("\u00a5" + vipModel.getProductPrice());
                    TextView originalPriceView = (TextView) findViewCached(ViewIds.originalPrice2);
                    originalPriceView.setText(
                            "\u00a5" + vipModel.getProductOriginalPrice());
                    break;
                }
                case "月度会员": {
                    TextView nameView = (TextView) findViewCached(ViewIds.name3);
                    nameView.setText(vipModel.getProductName());
                    TextView priceView = (TextView) findViewCached(ViewIds.price3);
                    priceView.setText("\u00a5" + vipModel.getProductPrice());
                    TextView originalPriceView = (TextView) findViewCached(ViewIds.originalPrice3);
                    originalPriceView.setText(
                            "\u00a5" + vipModel.getProductOriginalPrice());
                    break;
                }
            }
        }
        // The open button repeats the selected card's price text, for example "¥68  开通VIP". That
        // text exists only after the loop above has filled it.
        switch (curVipType) {
            case "永久会员": {
                TextView openVipBtn = (TextView) findViewCached(ViewIds.openVip);
                StringBuilder sb = new StringBuilder();
                TextView priceView = (TextView) findViewCached(ViewIds.price1);
                openVipBtn.setText(sb.append(priceView.getText())
                        .append("  开通VIP").toString());
                break;
            }
            case "年度会员": {
                TextView openVipBtn = (TextView) findViewCached(ViewIds.openVip);
                StringBuilder sb = new StringBuilder();
                TextView priceView = (TextView) findViewCached(ViewIds.price2);
                openVipBtn.setText(sb.append(priceView.getText())
                        .append("  开通VIP").toString());
                break;
            }
            case "月度会员": {
                TextView openVipBtn = (TextView) findViewCached(ViewIds.openVip);
                StringBuilder sb = new StringBuilder();
                TextView priceView = (TextView) findViewCached(ViewIds.price3);
                openVipBtn.setText(sb.append(priceView.getText()).append("  开通VIP").toString());
                break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_vip;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setBackgroundAlpha(Color.TRANSPARENT);
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar))
                .addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        finish();
                    }
                });
        addBackWord((QMUITopBarLayout) findViewCached(ViewIds.topBar));

        // 保存当前选中的vip类型
        curVipType = "永久会员";
        // The first card starts selected, matching the curVipType set just above.
        LinearLayout v = (LinearLayout) findViewCached(ViewIds.vipLayout1); // vipLayout1
        v.setSelected(true);

        TextView tv1 = (TextView) findViewCached(ViewIds.originalPrice1); // originalPrice1
        TextView tv2 = (TextView) findViewCached(ViewIds.originalPrice1); // originalPrice1
        // Adds the strike-through flag to each original-price view and keeps its other paint
        // flags. Both lookups in each pair return the same cached view.
        tv1.setPaintFlags(tv2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        TextView tv3 = (TextView) findViewCached(ViewIds.originalPrice2); // originalPrice2
        TextView tv4 = (TextView) findViewCached(ViewIds.originalPrice2); // originalPrice2
        tv3.setPaintFlags(tv4.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        TextView tv5 = (TextView) findViewCached(ViewIds.originalPrice3); // originalPrice3
        TextView tv6 = (TextView) findViewCached(ViewIds.originalPrice3); // originalPrice3
        tv5.setPaintFlags(tv6.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // 默认选中支付宝支付
        ((ImageView) findViewCached(ViewIds.payWechat)).setImageResource(R.mipmap.login_vip_wechat_pay_nor);
        ((ImageView) findViewCached(ViewIds.payAli)).setImageResource(R.mipmap.login_vip_ali_pay_sel);
        // In the end the WeChat icon is hidden, the Alipay icon is shown as selected,
        // wechatSelected is false and both icons are disabled, which leaves Alipay as the only
        // payment path.
        ImageView imageView = (ImageView) findViewCached(ViewIds.payWechat); // payWechat
        imageView.setVisibility(View.GONE);
        ImageView imageView2 = (ImageView) findViewCached(ViewIds.payAli); // payAli
        imageView2.setVisibility(View.VISIBLE);
        wechatSelected = false;
        ImageView imageView3 = (ImageView) findViewCached(ViewIds.payWechat);
        imageView3.setEnabled(false);
        ImageView imageView4 = (ImageView) findViewCached(ViewIds.payAli);
        imageView4.setEnabled(false);

        // Loading runs last because its success path calls refreshPriceTexts, which reads
        // curVipType and the views set up above.
        loadVipConfig();
    }

    /**
     * Caches findViewById results keyed by the boxed id, and the first call creates the map. Later
     * calls for the same id return the stored view without searching again.
     */
    public View findViewCached(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }

    /**
     * One click handler for the whole screen. It compares the tapped view by identity against each
     * cached view and runs the first branch that matches.
     */
    @SuppressLint("SetTextI18n")
    public final void vipBtnClick(View view) {
        // Tapping a payment icon only swaps the selected and normal images and sets the flag.
        // initViews disables both icons.
        if (view == findViewCached(ViewIds.payWechat)) { // 选中微信
            wechatSelected = true;
            ((ImageView) findViewCached(ViewIds.payWechat)).setImageResource(
                    R.mipmap.login_vip_wechat_pay_sel);
            ((ImageView) findViewCached(ViewIds.payAli)).setImageResource(
                    R.mipmap.login_vip_ali_pay_nor);
        } else if (view == findViewCached(ViewIds.payAli)) { // 选择支付宝
            wechatSelected = false;
            ((ImageView) findViewCached(ViewIds.payWechat)).setImageResource(
                    R.mipmap.login_vip_wechat_pay_nor);
            ((ImageView) findViewCached(ViewIds.payAli)).setImageResource(
                    R.mipmap.login_vip_ali_pay_sel);
        } else if (view == findViewCached(ViewIds.vipLayout1)) { // 选择永久会员
            // Choosing a plan updates curVipType, rebuilds the open button from that card's price
            // text, marks only that card selected and swaps the backgrounds. The first card uses
            // its own images, check1 and normal1.
            curVipType = "永久会员";
            TextView openVipBtn = (TextView) findViewCached(ViewIds.openVip);
            StringBuilder sb = new StringBuilder();
            TextView priceView = (TextView) findViewCached(ViewIds.price1);
            openVipBtn.setText(sb.append(priceView.getText())
                    .append("  开通VIP").toString());
            LinearLayout l1 = (LinearLayout) findViewCached(ViewIds.vipLayout1); // vipLayout1
            l1.setSelected(true);
            LinearLayout l2 = (LinearLayout) findViewCached(ViewIds.vipLayout2); // vipLayout2
            l2.setSelected(false);
            LinearLayout l3 = (LinearLayout) findViewCached(ViewIds.vipLayout3); // vipLayout3
            l3.setSelected(false);
            ((LinearLayout) findViewCached(ViewIds.vipLayout1))
                    .setBackgroundResource(R.mipmap.login_vip_price_check1);
            ((LinearLayout) findViewCached(ViewIds.vipLayout2))
                    .setBackgroundResource(R.mipmap.login_vip_price_normal);
            ((LinearLayout) findViewCached(ViewIds.vipLayout3))
                    .setBackgroundResource(R.mipmap.login_vip_price_normal);
        } else if (view == findViewCached(ViewIds.vipLayout2)) { // 选择年度会员
            curVipType = "年度会员";
            TextView openVipBtn = (TextView) findViewCached(ViewIds.openVip);
            StringBuilder sb = new StringBuilder();
            TextView priceView = (TextView) findViewCached(ViewIds.price2);
            openVipBtn.setText(sb.append(priceView.getText())
                    .append("  开通VIP").toString());
            LinearLayout l1 = (LinearLayout) findViewCached(ViewIds.vipLayout1); // vipLayout1
            l1.setSelected(false);
            LinearLayout l2 = (LinearLayout) findViewCached(ViewIds.vipLayout2); // vipLayout2
            l2.setSelected(true);
            LinearLayout l3 = (LinearLayout) findViewCached(ViewIds.vipLayout3); // vipLayout3
            l3.setSelected(false);
            ((LinearLayout) findViewCached(ViewIds.vipLayout1))
                    .setBackgroundResource(R.mipmap.login_vip_price_normal1);
            ((LinearLayout) findViewCached(ViewIds.vipLayout2))
                    .setBackgroundResource(R.mipmap.login_vip_price_check);
            ((LinearLayout) findViewCached(ViewIds.vipLayout3))
                    .setBackgroundResource(R.mipmap.login_vip_price_normal);
        } else if (view == findViewCached(ViewIds.vipLayout3)) { // 选择月度会员
            curVipType = "月度会员";
            TextView openVipBtn = (TextView) findViewCached(ViewIds.openVip);
            StringBuilder sb = new StringBuilder();
            TextView priceView = (TextView) findViewCached(ViewIds.price3);
            openVipBtn.setText(sb.append(priceView.getText())
                    .append("  开通VIP").toString());
            LinearLayout l1 = (LinearLayout) findViewCached(ViewIds.vipLayout1);
            l1.setSelected(false);
            LinearLayout l2 = (LinearLayout) findViewCached(ViewIds.vipLayout2);
            l2.setSelected(false);
            LinearLayout l3 = (LinearLayout) findViewCached(ViewIds.vipLayout3);
            l3.setSelected(true);
            ((LinearLayout) findViewCached(ViewIds.vipLayout1))
                    .setBackgroundResource(R.mipmap.login_vip_price_normal1);
            ((LinearLayout) findViewCached(ViewIds.vipLayout2))
                    .setBackgroundResource(R.mipmap.login_vip_price_normal);
            ((LinearLayout) findViewCached(ViewIds.vipLayout3))
                    .setBackgroundResource(R.mipmap.login_vip_price_check);
        } else if (view == findViewCached(ViewIds.openVip)) { // 开通vip
            // A user who is already VIP gets a tip, and no payment starts.
            if (UserManager.getInstance().isVip()) {
                // 已经是vip了
                showFailTip(((QMUITopBarLayout) findViewCached(ViewIds.topBar)), "您已经是会员了");
            } else {
                // The price must parse as a whole number. WeChat receives it times 100, so "68"
                // becomes 6800, while Alipay receives 68 unchanged.
                String curPrice = getCurrentPrice();
                int price = 0;
                // Because getCurrentPrice returns "0" on a miss, this branch runs only when a
                // matched plan's price is null or empty.
                if (TextUtils.isEmpty(curPrice)) {
                    showTopBarTip(((QMUITopBarLayout) findViewCached(ViewIds.topBar)), ("会员数据加载失败"));
                } else {
                    boolean isWechat = wechatSelected;
                    price = Integer.parseInt(curPrice);
                    if (isWechat) {
                        // 微信支付单位是分
                        payWithWechat(price * 100);
                    } else {
                        payWithAlipay(price);
                    }
                }
            }
        } else if (view == findViewCached(ViewIds.tvRabateContent)) {
            // Starts PrivacyActivity with 0x0002 as its argument.
            PrivacyActivity.Companion.start(this, 0x0002);
        } else if (view == findViewCached(ViewIds.botLightService)) {
            // Anko's internal helper starts VipFeedbackActivity with no extras, passed as an empty
            // Pair array.
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, VipFeedbackActivity.class, new Pair[0]);
        }
    }
}
