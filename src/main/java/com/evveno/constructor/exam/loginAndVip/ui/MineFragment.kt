/*
 * Shows the "Mine" screen: a username header, a VIP entry and a menu list whose row positions map
 * to fixed actions. lazyLoad registers for events, fills in the name and builds the menu. Each
 * UserEvent re-runs refreshUserName, so the header follows login changes. Entries that need an
 * account send logged-out users to RegisterActivity instead, passing true only from the VIP entry.
 * A sixth personalized-ad toggle row is added only when the channel string is "vivo", and each tap
 * on it flips AdManager's flag, swaps the icon and shows a toast.
 */
package com.evveno.constructor.exam.loginAndVip.ui

import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.evveno.constructor.exam.R
import com.evveno.constructor.exam.activity.AboutUsActivity
import com.evveno.constructor.exam.activity.PrivacyActivity
import com.evveno.constructor.exam.adapter.MineMenuAdapter
import com.evveno.constructor.exam.ad.AdManager
import com.evveno.constructor.exam.base.BaseFragment
import com.evveno.constructor.exam.manager.UserManager
import com.evveno.constructor.exam.loginAndVip.model.UserEvent
import kotlinx.android.synthetic.main.login_mine.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivity

/**
 * 我的 Fragment
 */
class MineFragment : BaseFragment() {

    private fun openUserPage() {
        if (UserManager.getInstance().isLoggedIn) {
            startActivity<UserActivity>()
        } else {
            // This passes false, while openVipPage passes true; that flag is the only difference
            // between the two register launches.
            RegisterActivity.launcher.start(context, false)
        }
    }

    private fun openVipPage() {
        if (UserManager.getInstance().isLoggedIn) {
            startActivity<VipActivity>()
        } else {
            RegisterActivity.launcher.start(context, true)
        }
    }

    /**
     * 设置用户名信息
     */
    private fun refreshUserName() {
        if (UserManager.getInstance().isLoggedIn) {
            val mUser = UserManager.getInstance().user
            // 登录类型为 "1" 时显示用户名，否则显示昵称
            tv_personal.text = if ("1" == mUser.loginType) mUser.username else mUser.nickName
        } else {
            tv_personal.text = "登录/注册"
        }
    }

    /**
     * Delivery on the main thread lets refreshUserName write to tv_personal directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {
        refreshUserName()
    }

    override fun getLayoutId(): Int {
        return R.layout.login_mine
    }

    override fun lazyLoad() {
        registerEventBus()

        //刷新用户名
        refreshUserName()
        tv_personal.setOnClickListener { openUserPage() }
        ivVip.setOnClickListener { openVipPage() }

        val iconList = arrayListOf(
            R.mipmap.login_mine_personal,
            R.mipmap.icon_set_feedback,
            R.mipmap.icon_set_about_us,
            R.mipmap.icon_set_privacy_policy,
            R.mipmap.icon_set_user_agreement
        )
        if ("vivo" == getString(R.string.channel)) {
            // The row's starting icon reflects the flag's state when the menu is built.
            iconList.add(if (AdManager.isPersonalized()) R.mipmap.icon_set_notice_open else R.mipmap.icon_set_notice_close)
        }
        val adapter = MineMenuAdapter(iconList)
        adapter.setOnItemClickListener { _, _, position ->
            when (position) {
                0 -> {
                    openUserPage()
                }
                1 -> startActivity<VipFeedbackActivity>()
                2 -> startActivity<AboutUsActivity>()
                3 -> PrivacyActivity.start(context, 0)
                4 -> PrivacyActivity.start(context, 1)
                5 ->{
                    val message: String? = if (AdManager.isPersonalized()) {
                        // Icon and flag are changed in the same branch, so the row always matches
                        // the stored setting.
                        adapter.setIcon(position, R.mipmap.icon_set_notice_close)
                        AdManager.setPersonalized(false)
                        "个性化推荐已关闭"
                    } else {
                        adapter.setIcon(position, R.mipmap.icon_set_notice_open)
                        AdManager.setPersonalized(true)
                        "个性化推荐已开启"
                    }
                    val toast = Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT)
                    toast.show()

                }
                else -> {}
            }
        }
        recycler_mine.layoutManager = LinearLayoutManager(context)
        (recycler_mine.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_mine.adapter = adapter
    }
}
