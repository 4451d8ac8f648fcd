/*
 * Robolectric tests of the secondary screens: the find tab's article list and the mine tab's menu.
 * They also cover the privacy policy, user agreement and VIP notice pages, and the links to them
 * from the privacy dialog and the login and register screens. The RecordingWebView shadow is
 * installed for the whole class and keeps every script a page evaluates. assertPageCalls uses it
 * to compare the calls made once bundled HTML finishes loading against the functions that HTML
 * defines. main() walks the start chain each time and then selects a tab, and pageType() reads the
 * PrivacyActivity intent that a link queued. The policy tests point RxHttpConfig.baseUrl at a
 * server that returns empty content, at a failing endpoint, or at an HTTPS server with an
 * untrusted certificate, and expect the bundled policy page in each case.
 */
package com.evveno.constructor.exam;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evveno.constructor.exam.activity.AboutUsActivity;
import com.evveno.constructor.exam.activity.LauncherActivity;
import com.evveno.constructor.exam.activity.MainActivity;
import com.evveno.constructor.exam.activity.PrivacyActivity;
import com.evveno.constructor.exam.activity.StartActivity;
import com.evveno.constructor.exam.activity.WebActivity;
import com.evveno.constructor.exam.config.AppConfig;
import com.evveno.constructor.exam.loginAndVip.model.User;
import com.evveno.constructor.exam.loginAndVip.ui.LoginActivity;
import com.evveno.constructor.exam.loginAndVip.ui.RegisterActivity;
import com.evveno.constructor.exam.loginAndVip.ui.VipActivity;
import com.evveno.constructor.exam.loginAndVip.ui.VipFeedbackActivity;
import com.evveno.constructor.exam.manager.UserManager;
import com.evveno.constructor.exam.storage.RxHttpConfig;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PagesTest.RecordingWebView.class)
public class PagesTest {
    /** Robolectric's WebView keeps only the last script it was given; this one keeps them all. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Scripts are kept in call order, and assertPageCalls compares them as a list, so both
         * order and repeats matter.
         */
        final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // The parent implementation still runs, so the shadow's own last-script record and the
            // callback behave as before.
            super.evaluateJavascript(script, callback);
        }
    }

    @Before
    public void setUp() {
        TestServers.use();
        // The policy endpoint answers normally unless a test switches it to failing.
        TestServers.api().setFailing("api/getPolicy", false);
        UserManager.getInstance().init();
    }

    private static MainActivity main(int tab) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Accepts the privacy dialog, then follows start, then launcher, then main.
        Screens.click(Screens.waitFor("the privacy dialog", Screens::dialog).getWindow().getDecorView(), R.id.positive);
        MainActivity main = Screens.follow(Screens.follow(start, LauncherActivity.class), MainActivity.class);
        ((QMUITabSegment) main.findViewById(R.id.tabSegment)).selectTab(tab);
        // Lets the selected tab lay out before callers look up its views.
        Screens.settle();
        return main;
    }

    static void tap(Activity screen, int id) {
        Screens.click(screen.getWindow().getDecorView(), id);
    }

    private static void tapRow(Activity activity, int list, int position) {
        RecyclerView recycler = activity.findViewById(list);
        // Scrolls first so the row has a bound holder; otherwise findViewHolderForAdapterPosition
        // returns null and the click throws.
        recycler.scrollToPosition(position);
        Screens.settle();
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        Screens.settle();
    }

    private static String title(Activity screen) {
        return ((QMUITopBarLayout) screen.findViewById(R.id.topBar)).getTitleView().getText().toString();
    }

    private static int pageType(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
        // 0 means the privacy policy and 1 the user agreement; -1 means the extra was missing.
        return intent.getIntExtra("type", -1);
    }

    private static PrivacyActivity policy() {
        // A plain Activity hosts the call, so PrivacyActivity opens directly with type 0 without
        // going through the start chain.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyActivity.start(host, 0);
        return Screens.follow(host, PrivacyActivity.class);
    }

    private static RecordingWebView web(Activity page) {
        return Shadow.extract(page.findViewById(R.id.webView));
    }

    private static String asset(String name) throws IOException {
        try (InputStream in = App.getContext().getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Finishes loading the bundled page and checks the calls made into it, and that the page defines them. */
    private static void assertPageCalls(PrivacyActivity page, String asset, String... extra) throws IOException {
        RecordingWebView web = web(page);
        assertEquals("file:///android_asset/" + asset, web.getLastLoadedUrl());
        // onPageFinished is called by hand to trigger the script calls the activity makes once the
        // page has loaded.
        web.getWebViewClient().onPageFinished(page.findViewById(R.id.webView), web.getLastLoadedUrl());
        // The base calls, in order, carry the company name, the app name and AppConfig's contact
        // number; any extra calls must follow them.
        List<String> expected = new ArrayList<>(Arrays.asList("setCompany('" + page.getString(R.string.companyname) + "')",
                "textModify('" + page.getString(R.string.app_name) + "')", "setQQ('" + AppConfig.qqNumber + "')"));
        expected.addAll(Arrays.asList(extra));
        List<String> calls = new ArrayList<>(web.scripts);
        // the advertising notice is for the vivo channel only (a build setting)
        assertEquals("vivo".equals(page.getString(R.string.channel)), calls.removeIf(s -> s.startsWith("setNotice('")));
        assertEquals(expected, calls);
        // page.js is appended only when the HTML references it, so functions defined there count
        // as well.
        String html = asset(asset) + (asset(asset).contains("src=\"page.js\"") ? asset("page.js") : "");
        for (String call : web.scripts) {
            // A call's function name is the text before its first '(', so setCompany('...')
            // requires the text "function setCompany(" in the HTML.
            assertTrue(asset + " lacks " + call, html.contains("function " + call.substring(0, call.indexOf('(')) + "("));
        }
    }

    @Test
    public void findTabListsEachCategoryAndOpensAnArticle() {
        MainActivity main = main(1);
        // Each row pairs a category label with the title of that category's first article.
        String[][] rows = {{"推荐", "二级建造师考试科目与题型一览"}, {"备考指南", "《建设工程法规》备考方法"}, {"考试动态", "二级建造师报考条件"}};
        int[] buttons = {R.id.rb_recommend, R.id.rb_guide, R.id.rb_trends};
        // Visits the categories in the order 1, 2, 0, so the recommended list is shown last and
        // its first row is the one tapped after the loop.
        for (int i : new int[]{1, 2, 0}) {
            tap(main, buttons[i]);
            RecyclerView list = main.findViewById(R.id.recycler_find);
            assertEquals(4, list.getAdapter().getItemCount());
            List<String> texts = Screens.texts(list);
            assertEquals(rows[i][1], texts.get(0));
            // The second text must start with the category label, four spaces and a year beginning
            // with 20.
            assertTrue(texts.get(1), texts.get(1).startsWith(rows[i][0] + "    20"));
        }
        tapRow(main, R.id.recycler_find, 0);
        WebActivity article = Screens.follow(main, WebActivity.class);
        assertEquals(rows[0][1], title(article));
        ShadowWebView web = Shadow.extract(article.findViewById(R.id.contentWebView));
        // The article is loaded as HTML data with a base URL, not as a URL.
        assertTrue(web.getLastLoadDataWithBaseURL().data.startsWith("<p>二级建造师执业资格考试设"));
    }

    @Test
    public void webPageClosesWithNeitherUrlNorContent() {
        Intent intent = new Intent(App.getContext(), WebActivity.class).putExtra("Title", "无内容");
        // Given only a title, WebActivity finishes straight away.
        assertTrue(Robolectric.buildActivity(WebActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void mineMenuOpensFeedbackAndAboutUs() {
        MainActivity main = main(3);
        tapRow(main, R.id.recycler_mine, 1);
        assertFalse(Screens.follow(main, VipFeedbackActivity.class).isFinishing());
        tapRow(main, R.id.recycler_mine, 2);
        AboutUsActivity about = Screens.follow(main, AboutUsActivity.class);
        assertEquals("关于我们", title(about));
        // The about page shows exactly these three texts, in this order, and nothing else.
        assertEquals(Arrays.asList("建造师题库", "版本 1.0.0", "杭州易维诺科技有限公司"), Screens.texts(about.getWindow().getDecorView()));
    }

    @Test
    public void privacyDialogAndLoginRegisterLinksOpenPolicyAndAgreement() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        TextView message = Screens.waitFor("the privacy dialog", Screens::dialog).findViewById(R.id.message);
        // The first two clickable spans in the dialog message open type 0 and then type 1.
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        for (int i = 0; i < 2; i++) {
            links[i].onClick(message);
            assertEquals(i, pageType(start));
        }

        MainActivity main = main(3);
        tap(main, R.id.tv_personal);
        Activity screen = Screens.follow(main, RegisterActivity.class);
        // The first pass checks the register screen, then its top-bar text opens the login screen
        // for the second pass.
        for (int pass = 0; pass < 2; pass++) {
            tap(screen, R.id.privacyPolicy);
            assertEquals(0, pageType(screen));
            tap(screen, R.id.userAgreement);
            assertEquals(1, pageType(screen));
            if (pass == 0) {
                tap(screen, R.id.top_bar_right_text);
                screen = Screens.follow(screen, LoginActivity.class);
            }
        }
    }

    @Test
    public void privacyPolicyShowsTheServersContent() {
        MainActivity main = main(3);
        tapRow(main, R.id.recycler_mine, 3);
        PrivacyActivity page = Screens.follow(main, PrivacyActivity.class);
        // The policy comes from the server and shows up as data loaded with a base URL, so the
        // test waits for it.
        ShadowWebView.LoadDataWithBaseURL loaded = Screens.waitFor("the policy", () -> web(page).getLastLoadDataWithBaseURL());
        assertTrue(loaded.data, loaded.data.contains("<h2>建造师题库隐私政策</h2>"));
        assertEquals("隐私政策", title(page));
        // No loading dialog is left showing once the content has loaded.
        assertNull("the loading tip is gone", Screens.dialog());
    }

    @Test
    public void privacyPolicyFallsBackToTheBundledPageOnEmptyContentOrError() throws IOException {
        ApiServer empty = ApiServer.start(0, "{\"policy\": \"\"}");
        // The app is pointed at a local server that answers with an empty policy string.
        RxHttpConfig.baseUrl = empty.baseUrl();
        PrivacyActivity page = policy();
        // Empty content makes the page load the bundled asset URL instead.
        Screens.waitFor("the bundled policy", () -> web(page).getLastLoadedUrl());
        empty.stop();
        assertPageCalls(page, "privacy_policy.html");

        // Switches back to the shared test server, this time with the policy endpoint failing.
        TestServers.use();
        TestServers.api().setFailing("api/getPolicy", true);
        PrivacyActivity failed = policy();
        assertEquals("file:///android_asset/privacy_policy.html", Screens.waitFor("the bundled policy", () -> web(failed).getLastLoadedUrl()));
        assertNull("the loading tip is gone", Screens.dialog());
    }

    @Test
    public void anApiServerWithAnUntrustedCertificateIsRefused() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // The server's key comes from a test resource whose certificate the app must not accept.
        keys.load(PagesTest.class.getResourceAsStream("/untrusted.p12"), password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 takes any free port, which is read back when building the base URL.
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", exchange -> {
            // The body is a well-formed policy reply, so only the certificate check can keep it
            // off the screen.
            byte[] body = "{\"code\":200,\"obj\":{\"privContent\":\"&lt;p&gt;forged&lt;/p&gt;\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        https.start();
        RxHttpConfig.baseUrl = "https://127.0.0.1:" + https.getAddress().getPort() + "/";
        PrivacyActivity page = policy();
        // Waits for either kind of load, URL or data, so the assertions below tell which one
        // happened.
        Screens.waitFor("a page", () -> web(page).getLastLoadedUrl() != null || web(page).getLastLoadDataWithBaseURL() != null ? true : null);
        // A delay of 0 stops the server without waiting for open exchanges.
        https.stop(0);
        assertNull("the forged policy is not shown", web(page).getLastLoadDataWithBaseURL());
        assertEquals("file:///android_asset/privacy_policy.html", web(page).getLastLoadedUrl());
    }

    @Test
    public void userAgreementPageGetsTheAppsDetails() throws IOException {
        MainActivity main = main(3);
        tapRow(main, R.id.recycler_mine, 4);
        PrivacyActivity page = Screens.follow(main, PrivacyActivity.class);
        assertEquals("用户协议", title(page));
        assertPageCalls(page, "user_agreement.html");
    }

    @Test
    public void vipNoticePageGetsTheVipContent() throws IOException {
        User user = new User();
        user.setUsername("pages_vip");
        user.setLoginType("1");
        // A user is saved before the mine tab is built, so this run starts with a user in place.
        UserManager.getInstance().saveUser(user);
        MainActivity main = main(3);
        tap(main, R.id.ivVip);
        VipActivity vip = Screens.follow(main, VipActivity.class);
        tap(vip, R.id.tvRabateContent);
        PrivacyActivity page = Screens.follow(vip, PrivacyActivity.class);
        assertEquals("购买须知", title(page));
        // The VIP page also expects its VIP text and a lowercase setqq call with the same number,
        // after the three base calls.
        assertPageCalls(page, "vip.html", "setVipContent('海量题库，视频课程，历年真题，无广告打扰')", "setqq('" + AppConfig.qqNumber + "')");
    }
}
