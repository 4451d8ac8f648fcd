/*
 * Robolectric tests that run LauncherActivity, MainActivity, WebActivity, ExamActivity and
 * PrivacyActivity against the test API server's config endpoint. Afterwards they check the static
 * state in AppConfig, AdRecord and AdManager. That static state and the server's configs outlive a
 * single test, so the state is reset before each test and the configs are put back after it. The
 * TestChannel shadow sets the channel whose value in the config applies.
 */
package com.evveno.constructor.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.evveno.constructor.exam.activity.ExamActivity;
import com.evveno.constructor.exam.activity.LauncherActivity;
import com.evveno.constructor.exam.activity.MainActivity;
import com.evveno.constructor.exam.activity.PrivacyActivity;
import com.evveno.constructor.exam.activity.WebActivity;
import com.evveno.constructor.exam.ad.AdManager;
import com.evveno.constructor.exam.ad.AdRecord;
import com.evveno.constructor.exam.adapter.MineMenuAdapter;
import com.evveno.constructor.exam.config.AppConfig;
import com.evveno.constructor.exam.loginAndVip.ui.VipPromptDialog;
import com.evveno.constructor.exam.manager.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.ApiServer;

/** Ads and the app config: the launcher's config rules, splash, banners, interstitials, personalised ads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestChannel.class)
public class AdsTest {
    /**
     * Config key used on a first start. Later starts use the appName saved from its answer, which
     * config() sets to "jzs_exam".
     */
    private static final String APP = "com.evveno.constructor.exam";
    private static final String CONFIG = "api/queryConfigByKey";
    private final ApiServer api = TestServers.api();

    /**
     * Resets the channel, login, ad flags and ad timing. The interval goes back to the 120_000
     * default, and lastShowAdTime 0 puts the last ad far in the past.
     */
    @Before
    public void setUp() {
        TestServers.use();
        TestChannel.set(null);
        UserManager.getInstance().logout();
        AppConfig.adDisabled = false;
        AppConfig.vacation = 0;
        AdRecord.adIntervalMs = 120_000;
        AdRecord.lastShowAdTime = 0;
    }

    /**
     * Puts back the configs that tests overwrite: the package key with ads on and vacation 0, the
     * saved-name key with vacation 1, and the endpoint no longer failing.
     */
    @After
    public void restoreServer() {
        api.setFailing(CONFIG, false);
        api.setConfig(APP, config("1", 0, 0, "887000001"));
        api.setConfig("jzs_exam", config("1", 0, 1, "887000001"));
    }

    /**
     * Builds a config answer with one value for all three channels. config("1", 0, 0, "887000001")
     * gives
     * {"obj":{"appName":"jzs_exam","status":"1","huawei":"887000001","vivo":"887000001","xiaomi":"887000001"},"closeAd":0,"vacation":0}.
     */
    private static String config(String status, int closeAd, int vacation, String channelValue) {
        return "{\"obj\":{\"appName\":\"jzs_exam\",\"status\":\"" + status + "\",\"huawei\":\"" + channelValue
                + "\",\"vivo\":\"" + channelValue + "\",\"xiaomi\":\"" + channelValue + "\"},\"closeAd\":" + closeAd
                + ",\"vacation\":" + vacation + "}";
    }

    /**
     * Runs the launcher until it shows the splash ad or opens the main screen and finishes. Started activities
     * are recorded app-wide, so an earlier launcher's splash ending must not count as this one going on.
     */
    private static LauncherActivity launch() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ViewGroup splash = launcher.findViewById(R.id.splash_container);
        // A splash child means the ad is showing; finishing means the launcher went straight on to
        // the main screen.
        Screens.waitFor("the splash or the main screen", () -> splash.getChildCount() > 0 || launcher.isFinishing());
        return launcher;
    }

    private static void forgetConfig() {
        // commit writes synchronously, so the next launch sees an empty app_config store.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Turns ads on without a launcher run, for tests that start from the main or exam screens.
     */
    private static void adsOn() {
        AppConfig.restore();
        AppConfig.setHuaweiId("887000001");
        AdManager.init(null);
        Screens.settle();
    }

    @Test
    public void withAdsOnTheSplashShowsUntilItEndsOrIsSkipped() {
        LauncherActivity launcher = launch();
        ViewGroup splash = launcher.findViewById(R.id.splash_container);
        // One splash view is shown, and nothing is started until the splash ends.
        assertEquals(1, splash.getChildCount());
        assertNull(Screens.startedBy(launcher));
        Screens.follow(launcher, MainActivity.class);

        LauncherActivity again = launch();
        ((ViewGroup) again.findViewById(R.id.splash_container)).getChildAt(0).performClick();
        assertEquals(MainActivity.class.getName(), Screens.startedBy(again).getComponent().getClassName());
    }

    @Test
    public void withAdsOffTheAppGoesStraightOn() {
        // closeAd 1 means no splash view is added and MainActivity is started right away.
        api.setConfig(APP, config("1", 1, 0, "887000001"));
        LauncherActivity launcher = launch();
        assertEquals(0, ((ViewGroup) launcher.findViewById(R.id.splash_container)).getChildCount());
        assertEquals(MainActivity.class.getName(), Screens.startedBy(launcher).getComponent().getClassName());
    }

    @Test
    public void theAppConfigDecidesAdsAndTheirInterval() {
        // channel, status, closeAd, vacation, the channel's value -> ads off, interval, vacation
        Object[][] cases = {
                {"huawei", "1", 0, 0, "887000001", false, 120_000L, 0},
                {"huawei", "1", 0, 1, "887000001", false, 60_000L, 1},
                {"huawei", "1", 0, 2, "887000001", false, 30_000L, 2},
                {"huawei", "0", 0, 2, "887000001", false, 120_000L, 0},
                {"huawei", "1", 1, 0, "887000001", true, 120_000L, 0},
                {"vivo", "1", 1, 0, "887000002", true, 120_000L, 0},
                {"huawei", "1", -1, 0, "1.1", true, 120_000L, 0},
                {"xiaomi", "1", 1, 0, "887000003", false, 120_000L, 0},
                {"xiaomi", "1", 0, 0, "1.1", true, 120_000L, 0},
        };
        // Reading the rows: huawei with status 1, closeAd 0 and vacation 1 keeps ads on with a
        // 60_000 ms interval and vacation 1, and vacation 2 gives 30_000. Status 0 sets vacation
        // to 0 and keeps the 120_000 default. closeAd 1 turns ads off on huawei and vivo but not
        // on xiaomi, where a value of 1.1 does. On huawei, closeAd -1 with 1.1 also turns them
        // off.
        for (Object[] c : cases) {
            forgetConfig();
            // Zeroing the interval means a row expecting 120_000 shows that the launch itself set
            // it.
            AdRecord.adIntervalMs = 0;
            TestChannel.set((String) c[0]);
            api.setConfig(APP, config((String) c[1], (int) c[2], (int) c[3], (String) c[4]));
            launch();
            // Names the row in any failing assertion.
            String which = java.util.Arrays.toString(c);
            assertEquals(which, c[5], AppConfig.adDisabled);
            assertEquals(which, c[6], AdRecord.adIntervalMs);
            assertEquals(which, c[7], AppConfig.vacation);
        }
        forgetConfig();
        // An answer with no obj still turns ads off through closeAd 1.
        api.setConfig(APP, "{\"code\":0,\"closeAd\":1}");
        launch();
        assertTrue(AppConfig.adDisabled);
    }

    @Test
    public void laterStartsFetchTheAdConfigUnderTheSavedAppName() {
        launch();
        api.setConfig("jzs_exam", config("0", 0, 2, "1.1"));
        int before = api.hits(CONFIG);
        launch();
        assertEquals(before + 1, api.hits(CONFIG));
        assertTrue(AppConfig.adDisabled);
        assertEquals(0, AppConfig.vacation);
    }

    @Test
    public void aFailingConfigIsTriedThreeTimesThenTheAppGoesOnWithoutAds() {
        api.setFailing(CONFIG, true);
        int before = api.hits(CONFIG);
        LauncherActivity launcher = launch();
        assertEquals(before + 3, api.hits(CONFIG));
        assertTrue(AppConfig.adDisabled);
        assertEquals(MainActivity.class.getName(), Screens.startedBy(launcher).getComponent().getClassName());
    }

    @Test
    public void bannersShowInTheirContainersButNotForAVip() {
        adsOn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.bannerContainer)).getChildCount());
        Intent page = new Intent(main, WebActivity.class).putExtra("Title", "t").putExtra("Content", "<p>c</p>");
        Activity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        Screens.settle();
        assertEquals(1, ((ViewGroup) web.findViewById(R.id.adContainer)).getChildCount());
        ExamActivity.Companion.start(main, "Daily");
        Activity exam = Screens.follow(main, ExamActivity.class);
        Screens.settle();
        assertEquals(1, ((ViewGroup) exam.findViewById(R.id.adView)).getChildCount());

        ExamTest.becomeVip();
        MainActivity vipMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        assertEquals(0, ((ViewGroup) vipMain.findViewById(R.id.bannerContainer)).getChildCount());
    }

    @Test
    public void pagingShowsAFullScreenAdAtMostOncePerInterval() {
        adsOn();
        ExamActivity exam = ExamTest.exam(QuestionBankTest.home(), R.id.qib_chapter_start);
        ExamTest.swipe(exam, 1);
        assertTrue(Screens.dialog() != null && !(Screens.dialog() instanceof VipPromptDialog));
        Screens.dialog().dismiss();
        ExamTest.swipe(exam, 0);
        assertNull(Screens.dialog());

        AdRecord.lastShowAdTime = 0;
        AppConfig.adDisabled = true;
        ExamTest.swipe(exam, 1);
        assertNull(Screens.dialog());
    }

    @Test
    public void watchingTheAdInTheVipPromptShowsOneAndRestartsTheInterval() {
        adsOn();
        ExamActivity exam = ExamTest.exam(QuestionBankTest.home(), R.id.qib_chapter_start);
        // Marking an ad as just shown keeps paging from showing one, so the dialog on page 5 is
        // the one holding showAd.
        AdRecord.lastShowAdTime = System.currentTimeMillis();
        ExamTest.swipe(exam, 5);
        long before = System.currentTimeMillis();
        Screens.click(Screens.dialog().getWindow().getDecorView(), R.id.showAd);
        assertTrue(Screens.dialog() != null && !(Screens.dialog() instanceof VipPromptDialog));
        // Watching restarts the interval from the time of the click.
        assertTrue(AdRecord.lastShowAdTime >= before);
    }

    @Test
    public void onVivoTheMineMenuTogglesPersonalisedAdsAndThePrivacyPageSaysSo() {
        TestChannel.set("vivo");
        MainActivity main = VipTest.mineTab();
        RecyclerView menu = main.findViewById(R.id.recycler_mine);
        MineMenuAdapter items = (MineMenuAdapter) menu.getAdapter();
        assertEquals(6, items.getItemCount());
        // Row 5 has to be scrolled into view before it has a view holder to click.
        menu.scrollToPosition(5);
        Screens.settle();
        menu.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertEquals("个性化推荐已关闭", Screens.toast());
        assertFalse(AdManager.isPersonalized());
        assertEquals(R.mipmap.icon_set_notice_close, (int) items.getItem(5));
        MainActivity later = VipTest.mineTab();
        assertEquals(R.mipmap.icon_set_notice_close, (int) ((MineMenuAdapter) ((RecyclerView) later.findViewById(R.id.recycler_mine)).getAdapter()).getItem(5));

        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, new Intent().putExtra("type", 1)).setup().get();
        WebView web = page.findViewById(R.id.webView);
        // onPageFinished is called directly to run what the page client does when a page has
        // loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/user_agreement.html");
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("setNotice("));

        TestChannel.set("huawei");
        MainActivity huawei = VipTest.mineTab();
        assertEquals(5, ((RecyclerView) huawei.findViewById(R.id.recycler_mine)).getAdapter().getItemCount());
    }
}
