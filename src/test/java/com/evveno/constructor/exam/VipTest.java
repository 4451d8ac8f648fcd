/*
 * Tests the VIP flow against the shared local API and OSS servers. It covers the plan screen
 * reached from the 我的 tab, and payment outcomes driven by PayTask's test status. It checks how a
 * paid plan is written to the server and to the locally saved user, and the order string and RSA2
 * signature built for payment. It also covers the feedback screen, whose screenshots come from a
 * media provider registered in setUp and pass through the image picker. @After resets every
 * failure switch and the payment status, because the servers are static and outlive each test.
 */
package com.evveno.constructor.exam;

import static com.evveno.constructor.exam.PagesTest.tap;
import static com.evveno.constructor.exam.QuestionBankTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.contract.MediaPickerContract;
import com.doris.media.picker.ui.MediaPickerActivity;
import com.evveno.constructor.exam.activity.MainActivity;
import com.evveno.constructor.exam.activity.PrivacyActivity;
import com.evveno.constructor.exam.config.AppConfig;
import com.evveno.constructor.exam.loginAndVip.model.User;
import com.evveno.constructor.exam.loginAndVip.ui.UserActivity;
import com.evveno.constructor.exam.loginAndVip.ui.VipActivity;
import com.evveno.constructor.exam.loginAndVip.ui.VipFeedbackActivity;
import com.evveno.constructor.exam.manager.UserManager;
import com.evveno.constructor.exam.util.pay.OrderInfoUtil;
import com.google.gson.JsonParser;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/** The VIP plan: prices, payment, VIP state, and the VIP feedback screen with its image picker. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {
    /**
     * These are the paths of the four temporary images made in setUp; index i holds a one-byte
     * file whose byte is i.
     */
    private final List<String> images = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestServers.use();
        AppConfig.adDisabled = true;
        UserManager.getInstance().logout();
        // One distinct byte per file makes each later upload identifiable; for example, the file
        // at index 2 contains just the byte 2.
        for (int i = 0; i < 4; i++) { // the device's media store: four screenshots
            images.add(Files.write(Files.createTempFile("shot", ".png"), new byte[]{(byte) i}).toString());
        }
        // Any query to the media authority returns every path in list order, one row each, so
        // picker position p maps to images.get(p).
        ShadowContentResolver.registerProviderInternal("media", new FileProvider() {
            @Override
            public MatrixCursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor rows = new MatrixCursor(columns);
                images.forEach(path -> rows.addRow(new Object[]{path}));
                return rows;
            }
        });
        // The permission is granted on the application before any activity is built, so every
        // screen in the test sees it as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    @After
    public void serversBack() {
        // Null returns PayTask to its default outcome, which anUnpaidOrderIsCancelledOrFailed
        // shows to be a cancelled payment.
        PayTask.setTestResultStatus(null);
        // Only these three API paths are switched to failing in this class; each is reset so later
        // tests get normal answers.
        for (String path : new String[]{"api/queryVipPriceByKey", "api/updateVip", "api/saveContact"}) {
            TestServers.api().setFailing(path, false);
        }
        TestServers.oss().setFailing(false);
        images.forEach(path -> new File(path).delete());
    }

    /**
     * Saves a new user as the local current user and registers the same name and password on the
     * API server, so server-side changes for it can be read with account().
     */
    private static User login(int isVip) {
        User user = new User();
        // nanoTime keeps names distinct across tests and loop passes, since the server keeps its
        // accounts for the whole run.
        user.setUsername("vip" + System.nanoTime());
        user.setPassword("5eb65d433a752f20d1da4eb86c784c8a");
        user.setIsVip(isVip);
        TestServers.api().addAccount(user.getUsername(), user.getPassword());
        UserManager.getInstance().saveUser(user);
        return user;
    }

    /**
     * Builds the home screen and switches to tab index 3; settle lets the switch run before
     * anything on the tab is tapped.
     */
    static MainActivity mineTab() {
        MainActivity main = QuestionBankTest.home();
        ((QMUITabSegment) main.findViewById(R.id.tabSegment)).selectTab(3);
        Screens.settle();
        return main;
    }

    /** 我的 → the VIP banner, with the prices loaded. */
    private static VipActivity vipScreen() {
        MainActivity mine = mineTab();
        tap(mine, R.id.ivVip);
        VipActivity vip = Screens.follow(mine, VipActivity.class);
        // price3 reads ¥-- until the prices arrive; the lambda returns null rather than false
        // while waiting, then true.
        Screens.waitFor("the prices", () -> text(vip, R.id.price3).equals("¥--") ? null : true);
        return vip;
    }

    private static boolean showing(String text) {
        // True only while a showing dialog has this exact string among its visible texts; texts
        // holds whole trimmed strings, so there is no substring match.
        return Screens.dialog() != null && Screens.texts(Screens.dialog().getWindow().getDecorView()).contains(text);
    }

    /** Waits for the tip, then for it to close by itself. */
    private static void seeTip(String tip) {
        Screens.waitFor(tip, () -> showing(tip));
        // The second wait lets the next step begin only after the tip is gone, so a later seeTip
        // cannot match this one.
        Screens.waitFor("the tip to close", () -> Screens.dialog() == null);
    }

    @Test
    public void thePlansShowTheirPricesAndLinks() {
        // The account already holds VIP, so tapping 开通VIP further down ends in the already-member
        // tip instead of a payment.
        login(1);
        VipActivity vip = vipScreen();
        // These are the texts of the row holding the three plan layouts, in layout order: for each
        // plan, its name, its price and its original price.
        assertEquals("永久会员 ¥98 ¥198 年度会员 ¥68 ¥128 月度会员 ¥18 ¥38",
                String.join(" ", Screens.texts((View) vip.findViewById(R.id.vipLayout1).getParent())));
        for (int id : new int[]{R.id.originalPrice1, R.id.originalPrice2, R.id.originalPrice3}) {
            // Each original price is drawn crossed out.
            assertTrue((((TextView) vip.findViewById(id)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        }
        // The first plan is selected on open, so the button carries ¥98; tapping the second plan
        // changes it to ¥68.
        assertEquals("¥98  开通VIP", text(vip, R.id.openVip));
        tap(vip, R.id.vipLayout2);
        assertEquals("¥68  开通VIP", text(vip, R.id.openVip));
        tap(vip, R.id.openVip);
        seeTip("您已经是会员了");

        tap(vip, R.id.tvRabateContent);
        // follow consumes the started intent and builds PrivacyActivity; its top-bar title shows
        // which page the link opened.
        QMUITopBarLayout notice = Screens.follow(vip, PrivacyActivity.class).findViewById(R.id.topBar);
        assertEquals("购买须知", notice.getTopBar().getTitleView().getText().toString());
        // This tap is again on the VIP screen; follow only needs the latest started activity to be
        // VipFeedbackActivity.
        tap(vip, R.id.botLightService);
        Screens.follow(vip, VipFeedbackActivity.class);
    }

    @Test
    public void pricesThatFailToLoadOfferExitAndRetry() {
        login(0);
        // The price query fails from the first open, so each pass starts by seeing the failure
        // dialog.
        TestServers.api().setFailing("api/queryVipPriceByKey", true);
        MainActivity mine = mineTab();
        // There are two passes over the failing screen: 退出 must close it, and 重试 must load the
        // prices once the server answers again.
        for (String action : new String[]{"退出", "重试"}) {
            tap(mine, R.id.ivVip);
            VipActivity vip = Screens.follow(mine, VipActivity.class);
            Screens.waitFor("the failure", () -> showing("会员数据加载失败"));
            // The switch is set before the click: for 退出 the query keeps failing, and for 重试 it
            // succeeds, so the retry can load ¥98 into price1.
            TestServers.api().setFailing("api/queryVipPriceByKey", action.equals("退出"));
            ArrayList<View> button = new ArrayList<>();
            // The button is found by its visible text among the dialog's views, and the first
            // match is clicked.
            Screens.dialog().getWindow().getDecorView().findViewsWithText(button, action, View.FIND_VIEWS_WITH_TEXT);
            button.get(0).performClick();
            Screens.waitFor(action, () -> action.equals("退出") ? vip.isFinishing() : text(vip, R.id.price1).equals("¥98"));
        }
    }

    @Test
    public void anUnpaidOrderIsCancelledOrFailed() {
        login(0);
        VipActivity vip = vipScreen();
        tap(vip, R.id.openVip);
        seeTip("支付取消");
        // With status 4000 the next attempt ends in 支付失败; neither outcome closes the screen or
        // makes the user VIP.
        PayTask.setTestResultStatus("4000");
        tap(vip, R.id.openVip);
        seeTip("支付失败");
        assertFalse(vip.isFinishing());
        assertFalse(UserManager.getInstance().isVip());
    }

    @Test
    public void aPaidPlanIsRecordedAndTheUserPageShowsIt() {
        User user = login(0);
        MainActivity mine = mineTab();
        // The plan screen is reached through the user page's continueVip, so the page can later
        // receive the plan screen's result.
        tap(mine, R.id.tv_personal);
        UserActivity page = Screens.follow(mine, UserActivity.class);
        tap(page, R.id.continueVip);
        VipActivity vip = Screens.follow(page, VipActivity.class);
        // The wait is for price3 to read ¥18, the third plan's price; the third plan is then
        // chosen.
        Screens.waitFor("the prices", () -> text(vip, R.id.price3).equals("¥18"));
        tap(vip, R.id.vipLayout3);
        // Status 9000 makes the payment succeed, as the closing screen and the stored VIP below
        // confirm.
        PayTask.setTestResultStatus("9000");
        tap(vip, R.id.openVip);

        Screens.waitFor("the screen to close", vip::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());
        Map<String, String> account = TestServers.api().account(user.getUsername());
        // On the server the paid plan is stored for this account as isVip 1 and vipType 2.
        assertEquals("1 2", account.get("isVip") + " " + account.get("vipType"));
        User saved = UserManager.getInstance().getCurUser();
        // Locally the same values are saved, the failure flag stays false, and the password from
        // login is kept.
        assertEquals("1 2 false " + user.getPassword(),
                saved.getIsVip() + " " + saved.getVipType() + " " + saved.isOpenVipFaild() + " " + saved.getPassword());

        // The two activities were built separately, so the result is handed to the user page by
        // hand; the page then shows vipType 2 as 月度会员.
        shadowOf(page).receiveResult(vip.getIntent(), Activity.RESULT_OK, null);
        Screens.settle();
        assertEquals("已开通会员 月度会员", text(page, R.id.vipState) + " " + text(page, R.id.vipType));
    }

    @Test
    public void whenTheServerKeepsFailingTheVipIsKeptLocally() {
        // The first pass never switches the update back on, so the second pass also starts with a
        // failing update.
        TestServers.api().setFailing("api/updateVip", true);
        PayTask.setTestResultStatus("9000");
        for (boolean recovers : new boolean[]{false, true}) {
            User user = login(0);
            VipActivity vip = vipScreen();
            tap(vip, R.id.openVip);
            if (recovers) {
                // getPayMode counts down on each failed update; a value below 3 means at least one
                // failure happened, and the server then starts answering again.
                Screens.waitFor("a failed update", () -> VipActivity.getPayMode(vip) < 3);
                TestServers.api().setFailing("api/updateVip", false);
            }
            Screens.waitFor("the screen to close", vip::isFinishing);
            // In the recovering pass the test expects the count still at 2, so the update
            // succeeded right after the first failure; without recovery the count runs down to 0.
            assertEquals(recovers ? 2 : 0, VipActivity.getPayMode(vip)); // retries left
            User saved = UserManager.getInstance().getCurUser();
            // In both passes the user is saved locally as VIP with vipType 0, the first plan,
            // which is selected on open. isOpenVipFaild is true only when the server never took
            // the update, and the server's isVip follows the same split.
            assertEquals("1 0 " + !recovers, saved.getIsVip() + " " + saved.getVipType() + " " + saved.isOpenVipFaild());
            assertEquals(recovers ? "1" : "0", TestServers.api().account(user.getUsername()).get("isVip"));
        }
    }

    @Test
    public void alipayOrderIsSortedEncodedAndSignedWithRsa2() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A fresh 2048-bit key pair lets the signature be checked with the matching public key.
        generator.initialize(2048);
        var keys = generator.generateKeyPair();
        Map<String, String> order = OrderInfoUtil.buildOrder("2021", true, "exam", "98", "题库-永久会员", "no1");
        String param = OrderInfoUtil.buildOrderParam(order);
        // Removing every =value and turning each & into a space leaves the key names, which must
        // appear in this sorted order.
        assertEquals("app_id biz_content charset method sign_type timestamp version",
                param.replaceAll("=[^&]*", "").replace('&', ' '));
        // The JSON value of biz_content is URL-encoded (%7B%22 is an encoded opening brace and
        // quote), the sign type is RSA2, and no raw space is left.
        assertTrue(param.contains("biz_content=%7B%22") && param.contains("&sign_type=RSA2&") && !param.contains(" "));
        var biz = JsonParser.parseString(order.get("biz_content")).getAsJsonObject();
        for (String field : new String[]{"total_amount=98", "subject=题库-永久会员", "body=exam", "out_trade_no=no1"}) {
            // Each field=expected pair is split on = and checked against the unencoded JSON held
            // in the order map.
            assertEquals(field.split("=")[1], biz.get(field.split("=")[0]).getAsString());
        }

        // The private key is passed as Base64 of its PKCS#8 encoding, which is what getEncoded
        // returns for an RSA private key.
        String sign = OrderInfoUtil.getSign(order, Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()), true);
        Signature check = Signature.getInstance("SHA256withRSA");
        check.initVerify(keys.getPublic());
        check.update(URLDecoder.decode(param, "UTF-8").getBytes("UTF-8")); // the sorted raw key=value string
        // getSign returns sign= followed by the URL-encoded Base64 signature. Dropping those five
        // characters and decoding both layers gives the raw bytes, which must verify as
        // SHA256withRSA over the URL-decoded param.
        assertTrue(check.verify(Base64.getDecoder().decode(URLDecoder.decode(sign.substring(5), "UTF-8"))));
        // With this key string only the sign= prefix comes back, with an empty value.
        assertEquals("sign=", OrderInfoUtil.getSign(order, "YOUR_RSA2_PRIVATE_KEY", true));
    }

    /** Opens the picker as asked, taps the images at the positions, presses 完成: its answer. */
    private static Intent pick(Intent ask, int... positions) {
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, ask).setup().get();
        RecyclerView grid = picker.findViewById(R.id.recyclerView);
        // The count of 4 matches the four images the registered provider returns.
        Screens.waitFor("the images", () -> grid.getAdapter().getItemCount() == 4);
        for (int position : positions) {
            grid.scrollToPosition(position);
            Screens.settle();
            // The tap goes to the row's inner imageView, not the row itself; the selections keep
            // the order of the taps.
            grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageView).performClick();
        }
        tap(picker, R.id.top_bar_right_text);
        // The picker must finish with RESULT_OK; its result intent carries the chosen paths under
        // the extra paths.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void thePickerTakesUpToTheAskedNumberAndReplacesASingleChoice() {
        MediaPickerContract contract = new MediaPickerContract();
        Intent three = contract.createIntent(RuntimeEnvironment.getApplication(), new MediaPickerParameter().max(3));
        // With max 3, taps on positions 2, 0, 3 and 1 keep the first three in tap order; the
        // fourth tap is refused with the toast checked next.
        assertEquals(List.of(images.get(2), images.get(0), images.get(3)),
                pick(three, 2, 0, 3, 1).getStringArrayListExtra("paths"));
        assertEquals("最多只能选择3张", Screens.toast());

        Intent one = contract.createIntent(RuntimeEnvironment.getApplication(), new MediaPickerParameter().max(1));
        // With max 1, tapping 0 and then 1 leaves only image 1, because a new choice replaces the
        // old one.
        assertEquals(List.of(images.get(1)), pick(one, 0, 1).getStringArrayListExtra("paths"));
    }

    private static void addImages(VipFeedbackActivity feedback, int... positions) {
        tap(feedback, R.id.addImage);
        // The intent started by the add button is taken, answered by pick, and fed back to the
        // feedback screen as its activity result.
        Intent ask = shadowOf(feedback).getNextStartedActivity();
        shadowOf(feedback).receiveResult(ask, Activity.RESULT_OK, pick(ask, positions));
        Screens.settle();
    }

    private static String shown(VipFeedbackActivity feedback) {
        String shown = "";
        for (int id : new int[]{R.id.img1Layout, R.id.img2Layout, R.id.img3Layout}) {
            // One character per image slot is added, for example 110 when the first two slots show
            // and the third is hidden.
            shown += feedback.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
        }
        return shown;
    }

    @Test
    public void feedbackNeedsALoginContentAndContact() {
        // The screen is built directly while no user is logged in, since setUp logs out, so the
        // first submit hits the login check.
        VipFeedbackActivity feedback = Robolectric.buildActivity(VipFeedbackActivity.class).setup().get();
        View screen = feedback.getWindow().getDecorView();
        // Each submit gets one check further than the last: login, then content, then contact,
        // then the server's answer.
        tap(feedback, R.id.top_bar_right_image);
        seeTip("您还未登录哦");
        login(0);
        tap(feedback, R.id.top_bar_right_image);
        seeTip("请输入反馈内容");
        Screens.type(screen, R.id.content, "付款未开通");
        tap(feedback, R.id.top_bar_right_image);
        seeTip("请输入联系方式");
        Screens.type(screen, R.id.contact, "qq1234");
        TestServers.api().setFailing("api/saveContact", true);
        tap(feedback, R.id.top_bar_right_image);
        seeTip("提交失败，请稍后再试");
    }

    @Test
    public void feedbackScreenshotsAreUploadedWithTheMessage() {
        User user = login(0);
        VipFeedbackActivity feedback = Robolectric.buildActivity(VipFeedbackActivity.class).setup().get();
        View screen = feedback.getWindow().getDecorView();
        addImages(feedback, 0, 1);
        assertEquals("110", shown(feedback));
        tap(feedback, R.id.deleteImg1);
        // After the first image is deleted only one slot stays visible (100), so the kept image
        // moves to the first slot; two more images then fill all three.
        assertEquals("100", shown(feedback));
        addImages(feedback, 2, 3);
        assertEquals("111", shown(feedback));
        tap(feedback, R.id.addImage);
        seeTip("最多上传3张截图哦");

        Screens.type(screen, R.id.content, "付款未开通");
        Screens.type(screen, R.id.contact, "qq1234");
        // With storage failing, the submit stops at the upload: the tip shows and no dialog is
        // left open.
        TestServers.oss().setFailing(true);
        tap(feedback, R.id.top_bar_right_image);
        seeTip("图片上传失败");
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        TestServers.oss().setFailing(false);
        // Counting the stored contacts first lets the new message be found at index before,
        // whatever earlier tests sent.
        int before = TestServers.api().contacts().size();
        tap(feedback, R.id.top_bar_right_image);
        Screens.waitFor("the screen to close", feedback::isFinishing);
        assertEquals("提交成功", Screens.toast());

        Map<String, String> sent = TestServers.api().contacts().get(before);
        assertEquals(user.getUsername() + " 付款未开通 qq1234",
                sent.get("accountName") + " " + sent.get("content") + " " + sent.get("contact"));
        String[] keys = sent.get("imgs").split(",");
        for (int i = 0; i < 3; i++) {
            // The kept images are the files holding bytes 1, 2 and 3, because image 0 was deleted,
            // so the object under key i starts with byte i + 1.
            assertEquals(i + 1, TestServers.oss().object("circleimg", keys[i])[0]);
        }
    }
}
