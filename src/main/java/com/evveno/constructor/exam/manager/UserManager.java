/*
 * Keeps the logged-in user in memory and as Gson JSON under key "user" in the "user" preferences.
 * init reloads it, and saveUser and logout update both copies. The login and membership checks
 * read only the in-memory copy.
 */
package com.evveno.constructor.exam.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.evveno.constructor.exam.App;
import com.evveno.constructor.exam.loginAndVip.model.User;
import com.google.gson.Gson;

/**
 * 当前登录用户，保存在本机，启动时恢复
 */
public class UserManager {
    private static final String PREFS = "user";
    private static final String KEY_USER = "user";
    private static final UserManager INSTANCE = new UserManager();

    private User user;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void init() {
        String json = prefs().getString(KEY_USER, null);
        // Until init runs, user is null, so isLoggedIn and isVip report false even when a user has
        // been saved.
        user = json == null ? null : new Gson().fromJson(json, User.class);
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public User getUser() {
        return user;
    }

    public User getCurUser() {
        return getUser();
    }

    public void saveUser(User user) {
        this.user = user;
        prefs().edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    public void logout() {
        user = null;
        prefs().edit().remove(KEY_USER).apply();
    }

    public boolean isVip() {
        // Membership means a user exists and getIsVip() equals 1; any other value counts as
        // non-member.
        return user != null && user.getIsVip() == 1;
    }
}
