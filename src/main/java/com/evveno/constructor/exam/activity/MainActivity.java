/*
 * Main screen with a bottom tab bar. Four fragments sit in a QMUIViewPager with swiping turned
 * off, so pages change only through the QMUITabSegment linked to it. initViews builds the tabs
 * first, then the pager and its link to the segment, and finally passes the bannerContainer view
 * to showBannerAd, inherited from AdRecord. All view lookups go through getCachedView, which
 * stores findViewById results by id.
 */
package com.evveno.constructor.exam.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.evveno.constructor.exam.R;
import com.evveno.constructor.exam.ViewIds;
import com.evveno.constructor.exam.ad.AdRecord;
import com.evveno.constructor.exam.adapter.ExamPagerAdapter;
import com.evveno.constructor.exam.base.BaseFragment;
import com.evveno.constructor.exam.fragment.FindFragment;
import com.evveno.constructor.exam.fragment.HomeFragment;
import com.evveno.constructor.exam.fragment.VideoFragment;
import com.evveno.constructor.exam.loginAndVip.ui.MineFragment;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.HashMap;

public  final class MainActivity extends AdRecord {

    /**
     * The same builder is reused for each tab, so every call overwrites its drawables and text
     * before building. The style set in setupTabs carries over to all four tabs.
     */
    private final QMUITab buildTab(QMUITabBuilder builder, int normalIcon, int selectedIcon, String titleText) {
        builder.setNormalDrawable(ContextCompat.getDrawable(this, normalIcon));
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, selectedIcon));
        builder.setText(titleText);
        QMUITab tab = builder.build(this);
        return tab;
    }

    private final void setupPager() {
        // The fragment order must match the tab order added in setupTabs (首页, 发现, 视频, 我的), because
        // tabs and pages line up by position.
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new FindFragment());
        fragments.add(new VideoFragment());
        fragments.add(new MineFragment());
        QMUIViewPager pager = (QMUIViewPager) this.getCachedView(ViewIds.pager);
        pager.setAdapter(new ExamPagerAdapter(this.getSupportFragmentManager(), fragments));
        pager = (QMUIViewPager) this.getCachedView(ViewIds.pager);
        // A limit equal to the page count (4) keeps every other page alive, since the limit counts
        // pages on each side of the current one. The segment is then linked with false, so it
        // keeps the tabs from setupTabs instead of taking titles from the adapter.
        pager.setOffscreenPageLimit(fragments.size());
        ((QMUITabSegment) this.getCachedView(ViewIds.tabSegment)).setupWithViewPager((QMUIViewPager) getCachedView(ViewIds.pager), false);
    }

    private final void setupTabs() {
        QMUIViewPager pager = (QMUIViewPager) this.getCachedView(ViewIds.pager);
        pager.setSwipeable(false);
        QMUITabBuilder builder = ((QMUITabSegment) this.getCachedView(ViewIds.tabSegment)).tabBuilder();
        builder.setSelectedIconScale(1.0F);
        // Normal and selected text share 10 sp, converted to pixels; normal text is grey #818181
        // and selected text #697BF2.
        builder.setTextSize(QMUIDisplayHelper.sp2px(this, 10), QMUIDisplayHelper.sp2px(this, 10));
        builder.setColor(Color.parseColor("#818181"), Color.parseColor("#697BF2"));
        builder.setDynamicChangeIconColor(false);
        builder.skinChangeWithTintColor(false);
        QMUITabSegment tabSegment = (QMUITabSegment) this.getCachedView(ViewIds.tabSegment);
        tabSegment.addTab(buildTab(builder, R.mipmap.tab1_nor, R.mipmap.tab1_sel, "首页"));
        tabSegment.addTab(buildTab(builder, R.mipmap.tab2_nor, R.mipmap.tab2_sel, "发现"));
        tabSegment.addTab(buildTab(builder, R.mipmap.tab3_nor, R.mipmap.tab3_sel, "视频"));
        tabSegment.addTab(buildTab(builder, R.mipmap.tab4_nor, R.mipmap.tab4_sel, "我的"));
        // Refreshes the segment once all four tabs are added so they are laid out.
        tabSegment.notifyDataChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
     }

    @Override
    protected void initViews() {
        // Fades this screen in; LauncherActivity's finish override has already removed its own
        // exit animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setupTabs();
        setupPager();
         showBannerAd((FrameLayout) getCachedView(ViewIds.bannerContainer));
    }

    /**
     * Creates the map on first use and stores each found view under its id. A null lookup is
     * stored too, but it is searched again on the next call, because get then returns null.
     */
    public View getCachedView(int key) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cache = (View) this.viewCache.get(key);
        if (cache == null) {
            cache = this.findViewById(key);
            this.viewCache.put(key, cache);
        }

        return cache;
    }

    /**
     * Untyped map from view id to View, filled only by getCachedView.
     */
    private HashMap viewCache;

}
