/*
 * Robolectric tests of the account flows: registering, logging in, the routing on tab 3, the user
 * page, changing the password, logging out and deleting an account. Each test opens MainActivity
 * on tab index 3 against the test API server and drives the screens by typing and clicking. It
 * then checks tips, toasts, started activities, the server's stored accounts and the user that
 * UserManager saves. Screens follow a fixed chain: firstItem or a button on main opens
 * RegisterActivity, and its top bar leads to LoginActivity. Tests that point RxHttpConfig.baseUrl
 * at a closed port call TestServers.use() before requests that should reach the server again.
 */
package com.evveno.constructor.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evveno.constructor.exam.activity.MainActivity;
import com.evveno.constructor.exam.loginAndVip.ui.ChangePasswordActivity;
import com.evveno.constructor.exam.loginAndVip.ui.LoginActivity;
import com.evveno.constructor.exam.loginAndVip.ui.RegisterActivity;
import com.evveno.constructor.exam.loginAndVip.ui.UserActivity;
import com.evveno.constructor.exam.loginAndVip.ui.VipActivity;
import com.evveno.constructor.exam.loginAndVip.model.User;
import com.evveno.constructor.exam.loginAndVip.model.VipGoodsModel;
import com.evveno.constructor.exam.manager.UserManager;
import com.evveno.constructor.exam.storage.RxHttpConfig;
import com.evveno.constructor.exam.util.PasswordHasher;
import com.google.gson.Gson;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Set as RxHttpConfig.baseUrl where a test wants server requests to fail.
     */
    private static final String CLOSED_PORT = "http://127.0.0.1:1/";
    /**
     * Static, so it keeps counting across tests and keeps names apart even if two nanoTime
     * readings end alike.
     */
    private static int serial;
    private MainActivity main;
    private RegisterActivity reg;

    /**
     * Runs before each test. The register and login answers go back to null because
     * failedServerAnswersShowTheirTips overrides them, and the saved user is reloaded.
     * MainActivity then opens on tab index 3, whose tv_personal and recycler_mine the helpers
     * below read.
     */
    @Before
    public void setUp() {
        TestServers.use();
        TestServers.api().setAnswer("api/doRegister", null);
        TestServers.api().setAnswer("api/dologin", null);
        UserManager.getInstance().init();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((QMUITabSegment) main.findViewById(R.id.tabSegment)).selectTab(3);
        Screens.settle();
    }

    /**
     * % binds before +, so the digits are appended as text: nanoTime ending in 042137 with serial
     * 5 gives "user421375".
     */
    private static String name() {
        return "user" + System.nanoTime() % 1000000 + serial++;
    }

    private String mineName() {
        return ((TextView) main.findViewById(R.id.tv_personal)).getText().toString();
    }

    /**
     * Row 0 of recycler_mine opens RegisterActivity when logged out and UserActivity when logged
     * in. findViewHolderForAdapterPosition gives null if that row is not laid out, and that would
     * throw here.
     */
    private void firstItem() {
        RecyclerView menu = main.findViewById(R.id.recycler_mine);
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        Screens.settle();
    }

    /** The text of the tip showing now; waits for it to close by itself. */
    private static String tip() {
        // The condition yields null while no dialog is up, the dialog has no text, or its first
        // text ends with "...", as a loading tip does. A dialog with texts "A" and "B" yields
        // "A|B".
        String tip = Screens.waitFor("a tip", () -> {
            List<String> t = Screens.dialog() == null ? List.of() : Screens.texts(Screens.dialog().getWindow().getDecorView());
            return t.isEmpty() || t.get(0).endsWith("...") ? null : String.join("|", t);
        });
        // Waiting for the close keeps this tip from being read again as the next one.
        Screens.waitFor("the tip to close", () -> Screens.dialog() == null);
        return tip;
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Only the first ids.length texts are typed, so assertTips can pass a case whose last entry is
     * the expected tip.
     */
    private static void fill(Activity a, int[] ids, String... texts) {
        for (int i = 0; i < ids.length; i++) {
            Screens.type(root(a), ids[i], texts[i]);
        }
    }

    private RegisterActivity register(int button, String account, String password) {
        // button 0 stands for the first menu row; any other value is a view id clicked on main.
        if (button == 0) firstItem(); else Screens.click(root(main), button);
        RegisterActivity reg = Screens.follow(main, RegisterActivity.class);
        fill(reg, new int[]{R.id.et_account, R.id.et_password, R.id.et_password1}, account, password, password);
        // Ticks the agreement so the input reaches the server. The method returns right after the
        // click, before any answer.
        Screens.click(root(reg), R.id.agreeLayout);
        Screens.click(root(reg), R.id.registerBtn);
        return reg;
    }

    private LoginActivity login(String account, String password, boolean tick) {
        firstItem();
        // The login screen is reached from RegisterActivity's top-bar text button. reg is kept in
        // the field so loginThroughThePasswordLoginButton can hand LoginActivity's result back to
        // it.
        reg = Screens.follow(main, RegisterActivity.class);
        Screens.click(root(reg), R.id.top_bar_right_text);
        LoginActivity login = Screens.follow(reg, LoginActivity.class);
        fill(login, new int[]{R.id.etAccount, R.id.etPassword}, account, password);
        // With tick false the agreement stays unticked, which the last tip in loginValidations
        // relies on.
        if (tick) Screens.click(root(login), R.id.agreeLayout);
        Screens.click(root(login), R.id.loginButton);
        return login;
    }

    /** A new account on the server, logged in through the screens; returns its name. */
    private String loggedIn() {
        String account = name();
        // The account must exist on the server, with the hashed password, before the screens log
        // in.
        TestServers.api().addAccount(account, PasswordHasher.hash("secret1"));
        // Java evaluates login(...) when the method reference is formed, so the login runs once
        // here and the wait polls that LoginActivity.
        Screens.waitFor("login", login(account, "secret1", true)::isFinishing);
        return account;
    }

    private UserActivity userPage() {
        firstItem();
        return Screens.follow(main, UserActivity.class);
    }

    /**
     * Walks the whole view tree and clicks every TextView whose text matches exactly, not only the
     * first one.
     */
    private static void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), text);
        }
    }

    private static void confirmDelete(UserActivity page) {
        Screens.click(root(page), R.id.deleteAccount);
        View dialog = Screens.dialog().getWindow().getDecorView();
        // The confirm dialog must open with the account-deletion notice before 注销 is pressed.
        assertTrue(Screens.texts(dialog).get(0).startsWith("1.注销账号不是退出登录"));
        clickText(dialog, "注销");
        Screens.settle();
    }

    /** Each case: the texts typed into the ids, then the tip the button shows. */
    private static void assertTips(Activity a, int[] ids, int button, String[][] cases) {
        for (String[] c : cases) {
            fill(a, ids, c);
            Screens.click(root(a), button);
            assertEquals(c[ids.length], tip());
        }
    }

    private static void assertStarted(Activity from, Class<?> type) {
        assertEquals(type.getName(), Screens.startedBy(from).getComponent().getClassName());
    }

    @Test
    public void registerFromTheVipButtonSavesTheUserAndGoesOnToVip() {
        String account = name();
        RegisterActivity reg = register(R.id.ivVip, account, "secret1");
        Screens.waitFor("registration", reg::isFinishing);
        assertEquals("注册成功", Screens.toast());
        assertEquals(account, mineName());
        assertStarted(reg, VipActivity.class);
        assertEquals(PasswordHasher.hash("secret1"), TestServers.api().account(account).get("password"));
        UserManager.getInstance().init();
        assertEquals(account, UserManager.getInstance().getUser().getUsername());
    }

    @Test
    public void registerValidations() {
        firstItem();
        RegisterActivity reg = Screens.follow(main, RegisterActivity.class);
        assertEquals(View.GONE, reg.findViewById(R.id.wechatLogin).getVisibility());
        int[] ids = {R.id.et_account, R.id.et_password, R.id.et_password1};
        String[][] cases = {
                {"", "", "", "请输入账号"},
                {"abcde", "", "", "账号的长度不能少于6个字符"},
                {"abcdef", "", "", "请输入密码"},
                {"abcdef", "12345", "12345", "密码的长度不能少于6个字符"},
                {"abcdef", "123456", "123457", "密码不一致"},
                {"abcdef", "123456", "123456", "请阅读并勾选用户协议"},
        };
        assertTips(reg, ids, R.id.registerBtn, cases);
    }

    @Test
    public void loginThroughThePasswordLoginButton() {
        String account = name();
        TestServers.api().addAccount(account, PasswordHasher.hash("secret1"));
        LoginActivity login = login(account, "secret1", true);
        Screens.waitFor("login", login::isFinishing);
        assertEquals("登录成功", Screens.toast());
        assertEquals(account, mineName());
        assertNull(Screens.startedBy(login));
        shadowOf(reg).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
        assertTrue(reg.isFinishing());
    }

    @Test
    public void loginValidations() {
        // The account is empty and the agreement unticked, so the first check fires.
        LoginActivity login = login("", "", false);
        assertEquals("请输入账号", tip());
        assertTips(login, new int[]{R.id.etAccount, R.id.etPassword}, R.id.loginButton,
                new String[][]{{"abcdef", "", "请输入密码"}, {"abcdef", "123456", "请阅读并勾选用户协议"}});
    }

    @Test
    public void failedServerAnswersShowTheirTips() {
        String taken = name();
        TestServers.api().addAccount(taken, PasswordHasher.hash("secret1"));
        RegisterActivity reg = register(0, taken, "secret1");
        assertEquals("账号已存在", tip());
        String[][] answers = {{"{code:0,msg:'服务维护中'}", "服务维护中"}, {"{code:0}", "网络异常，请重试！"}, {null, "网络异常，请重试！"}};
        for (String[] a : answers) {
            TestServers.api().setAnswer("api/doRegister", a[0]);
            // For the null row the base URL also points at the closed port, and it stays there
            // until TestServers.use() below.
            if (a[0] == null) RxHttpConfig.baseUrl = CLOSED_PORT;
            Screens.click(root(reg), R.id.registerBtn);
            assertEquals(a[1], tip());
        }
        TestServers.use();
        LoginActivity login = login(taken, "wrong12", true);
        assertEquals("账号或密码错误", tip());
        TestServers.api().setAnswer("api/dologin", "{code:0}");
        Screens.click(root(login), R.id.loginButton);
        assertEquals("网络异常，请重试！", tip());
        RxHttpConfig.baseUrl = CLOSED_PORT;
        Screens.click(root(login), R.id.loginButton);
        assertEquals("登录失败", tip());
        // None of the failed logins may leave a user logged in.
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void mineTabRoutesByLoginState() {
        assertEquals("登录/注册", mineName());
        firstItem();
        assertFalse(Screens.startedBy(main).getBooleanExtra("isBuy", true));
        assertStarted(main, RegisterActivity.class);
        loggedIn();
        Screens.click(root(main), R.id.tv_personal);
        assertStarted(main, UserActivity.class);
        Screens.click(root(main), R.id.ivVip);
        assertStarted(main, VipActivity.class);
    }

    @Test
    public void userPageShowsNameVipStateAndChangePasswordOnlyForAccounts() {
        String account = loggedIn();
        View page = root(userPage());
        assertTrue(Screens.texts(page).containsAll(List.of(account, "未开通会员", "普通用户", "修改密码")));
        User wechat = new Gson().fromJson("{loginType:'2',username:'oid',nickName:'微信用户',isVip:1,vipType:'1',vipDay:'365'}", User.class);
        UserManager.getInstance().saveUser(wechat);
        page = root(userPage());
        List<String> texts = Screens.texts(page);
        assertTrue(texts.containsAll(List.of("微信用户", "已开通会员", VipGoodsModel.YEAR_VIP, "365")));
        assertFalse(texts.contains("修改密码"));
    }

    @Test
    public void changePasswordChecksInputAndTheOldPasswordOnTheServer() {
        String account = loggedIn();
        Screens.click(root(userPage()), R.id.changePassword);
        ChangePasswordActivity change = Screens.follow(main, ChangePasswordActivity.class);
        int[] ids = {R.id.etPassword, R.id.etPassword1, R.id.etPassword2};
        String[][] cases = {
                {"", "", "", "请输入旧密码"},
                {"secret1", "", "", "请输入新密码"},
                {"secret1", "12345", "12345", "新密码的长度不能少于6个字符"},
                {"secret1", "123456", "123457", "密码不一致"},
                {"wrong12", "123456", "123456", "旧密码错误"},
        };
        assertTips(change, ids, R.id.submitButton, cases);
        // The valid input stays typed, so the two submits below send the same passwords: first to
        // the closed port, then to the server.
        fill(change, ids, "secret1", "newpass", "newpass");
        RxHttpConfig.baseUrl = CLOSED_PORT;
        Screens.click(root(change), R.id.submitButton);
        assertEquals("密码修改失败", tip());
        TestServers.use();
        Screens.click(root(change), R.id.submitButton);
        Screens.waitFor("the change", change::isFinishing);
        assertEquals("密码修改成功", Screens.toast());
        assertEquals(PasswordHasher.hash("newpass"), TestServers.api().account(account).get("password"));
        // Both the server's record and the locally saved user must hold the new hash.
        assertEquals(PasswordHasher.hash("newpass"), UserManager.getInstance().getUser().getPassword());
    }

    @Test
    public void logoutClearsTheSavedUser() {
        loggedIn();
        UserActivity page = userPage();
        Screens.click(root(page), R.id.logout);
        assertTrue(page.isFinishing());
        assertEquals("退出登录成功", Screens.toast());
        assertEquals("登录/注册", mineName());
        UserManager.getInstance().init();
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void deleteAccountAfterConfirming() {
        String account = loggedIn();
        UserActivity page = userPage();
        RxHttpConfig.baseUrl = CLOSED_PORT;
        confirmDelete(page);
        assertEquals("注销失败，请重试", tip());
        TestServers.use();
        confirmDelete(page);
        Screens.waitFor("deletion", page::isFinishing);
        assertEquals("注销成功", Screens.toast());
        assertNull(TestServers.api().account(account));
        assertEquals("登录/注册", mineName());
    }
}
