/*
 * ButterKnife binding for LauncherActivity: the constructor finds R.id.splash_container in the
 * source view as a required FrameLayout and stores it in mSplashContainer. unbind releases
 * nothing.
 */
package com.evveno.constructor.exam.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evveno.constructor.exam.R;

public class LauncherActivity_ViewBinding implements Unbinder  {

    public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
        target.mSplashContainer = Utils.findRequiredViewAsType(source, R.id.splash_container, "field 'mSplashContainer'",FrameLayout.class);
         }

    @Override
    public void unbind() {
    }

}
