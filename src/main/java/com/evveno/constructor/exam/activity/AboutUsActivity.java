/*
 * Screen that shows the app name, company name and installed version under a top bar whose back
 * button closes the page.
 */
package com.evveno.constructor.exam.activity;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.evveno.constructor.exam.R;
import com.evveno.constructor.exam.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * 关于我们：应用名称、版本和公司
 */
public final class AboutUsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initViews() {
        QMUITopBarLayout topBar = findViewById(R.id.topBar);
        topBar.setTitle("关于我们");
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AboutUsActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.tv_app_name)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.tv_company)).setText(R.string.companyname);
        // Stays empty if the package lookup fails, so the label then reads "版本 " with nothing
        // after it.
        String version = "";
        try {
            // Looks up this app's own package with flags 0 and reads versionName from the
            // installed package info.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_version)).setText("版本 " + version);
    }
}
