/*
 * Hosts the app's three bottom tabs and two slide-in prompts, one asking the user to verify their
 * real name and one asking them to set a password. onCreate registers with EventBus, wires each
 * prompt's close and action buttons and builds the tab bar; every onStart then runs a version
 * check and asks the presenter for user info. The reply arrives in bindUserInfo, which animates
 * each prompt in or out from its flag, while GoHomeEvent and ShowCollectEvent switch tabs by index
 * on the main thread. The companion object installs a process-wide URL stream handler factory when
 * the class is first loaded.
 */
package cn.dalleren.huating.mvp.home.view

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import cn.dalleren.huating.R
import cn.dalleren.huating.bean.ConfigBean
import cn.dalleren.huating.bean.UserInfoBean
import cn.dalleren.huating.event.GoHomeEvent
import cn.dalleren.huating.event.ShowCollectEvent
import cn.dalleren.huating.mvp.activities.view.ActivitiesFragment
import cn.dalleren.huating.mvp.home.contract.MainContract
import cn.dalleren.huating.mvp.home.presenter.MainPresenter
import cn.dalleren.huating.mvp.user.view.MeFragment
import cn.dalleren.huating.mvp.user.view.PasswordSetActivity
import cn.dalleren.huating.mvp.user.view.RelNameActivity
import cn.dalleren.huating.util.CheckVersionHelper

import com.wareroom.lib_base.ui.BaseActivity
import com.wareroom.lib_base.utils.DimensionUtils
import com.wareroom.lib_base.widget.bottomnavigation.ShowHiddenNavigation
import com.wareroom.versionchecklib.v2.AllenVersionChecker

import java.net.URL

import org.andresoviedo.util.android.AndroidURLStreamHandlerFactory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeActivity : BaseActivity<MainContract.Presenter>(), MainContract.View {

    private var navBar: ShowHiddenNavigation? = null
    private var llRelName: LinearLayout? = null
    private var llSetPassword: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy; EventBus rejects a second register of the same
        // object, so this must run once per instance.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_home)
        setTitle("藏品合成")
        navBar = findViewById(R.id.nav_bar)
        llRelName = findViewById(R.id.ll_rel_name)
        llSetPassword = findViewById(R.id.ll_set_password)
        // Closing only hides the prompt; bindUserInfo shows it again whenever it next receives
        // verify == false.
        findViewById<ImageView>(R.id.iv_cancel_real_name).setOnClickListener {
            hideRelNameUI()
        }
        findViewById<TextView>(R.id.tv_rel_name).setOnClickListener {
            // onStart runs again when the user comes back from RelNameActivity, so user info is
            // requested afresh.
            startActivity(Intent(this, RelNameActivity::class.java))
        }
        findViewById<ImageView>(R.id.iv_cancel_set_password).setOnClickListener {
            hideSetPasswordUI()
        }
        findViewById<TextView>(R.id.tv_set_password).setOnClickListener {
            startActivity(Intent(this, PasswordSetActivity::class.java))
        }
        setupNavbar()
    }

    override fun getPresenter(): MainContract.Presenter {
        return MainPresenter(this)
    }

    /**
     * Slides the real-name prompt up from 55 dp below its place while fading it in over 300 ms.
     * VISIBLE is set in onAnimationStart, so the prompt appears only once the animation begins.
     */
    private fun showRelNameUI() {
        val distance = DimensionUtils.dp2px(this, 55)
        val translateAnimation = TranslateAnimation(0f, 0f, distance.toFloat(), 0f)
        val alphaAnimation = AlphaAnimation(0f, 1f)
        val scaleAnimation = RotateAnimation(
            0.0f, 180.0f,  // 起始角度和目标角度
            Animation.RELATIVE_TO_SELF, 0.5f,  // 中心点（x 坐标的一半）
            Animation.RELATIVE_TO_SELF, 1.0f   // 中心点（y 坐标的最下方）
        )
        // true makes the children share the set's interpolator, and setDuration on the set gives
        // both translate and alpha the same 300 ms.
        var animationSet = AnimationSet(true)
        animationSet.setDuration(300)
        animationSet.addAnimation(translateAnimation)
        animationSet.addAnimation(alphaAnimation)
        animationSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                llRelName?.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation?) {
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

        })
        // Starts only while the prompt is not VISIBLE, so repeated bindUserInfo calls do not
        // restart the animation of a prompt already shown.
        llRelName?.takeIf { it.visibility != View.VISIBLE }?.startAnimation(animationSet)
    }

    /**
     * Reverse of showRelNameUI: moves down 55 dp and fades out over 300 ms, setting GONE only in
     * onAnimationEnd, so the prompt keeps its space until the animation ends.
     */
    private fun hideRelNameUI() {
        val distance = DimensionUtils.dp2px(this, 55)
        val translateAnimation = TranslateAnimation(0f, 0f, 0f, distance.toFloat())
        val alphaAnimation = AlphaAnimation(1f, 0f)
        val scaleAnimation = ScaleAnimation(
            1.0f, 1.0f,  // 在 X 方向从 1 缩放到 1（不变）
            1.0f, 0.0f,  // 在 Y 方向从 1 缩放到 0，实现向下折叠效果
            Animation.RELATIVE_TO_SELF, 0.5f,  // 中心点（x 坐标的一半）
            Animation.RELATIVE_TO_SELF, 1.0f   // 中心点（y 坐标的最下方）
        )
        var animationSet = AnimationSet(true)
        animationSet.setDuration(300)
        animationSet.addAnimation(translateAnimation)
        animationSet.addAnimation(alphaAnimation)
        animationSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                llRelName?.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

        })
        llRelName?.takeIf { it.visibility == View.VISIBLE }?.startAnimation(animationSet)
    }

    /**
     * Same scheme as showRelNameUI for the password prompt, but the offset runs from 1 px to 0, so
     * the prompt mostly fades in where it is.
     */
    private fun showSetPasswordUI() {
        val distance = DimensionUtils.dp2px(this, 55)
        val translateAnimation = TranslateAnimation(0f, 0f, 1.0f, 0f)
        val alphaAnimation = AlphaAnimation(0f, 1f)
        val scaleAnimation = RotateAnimation(
            0.0f, 180.0f,  // 起始角度和目标角度
            Animation.RELATIVE_TO_SELF, 0.5f,  // 中心点（x 坐标的一半）
            Animation.RELATIVE_TO_SELF, 1.0f   // 中心点（y 坐标的最下方）
        )
        var animationSet = AnimationSet(true)
        animationSet.setDuration(300)
        animationSet.addAnimation(translateAnimation)
        animationSet.addAnimation(alphaAnimation)
        animationSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                llSetPassword?.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation?) {
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

        })
        llSetPassword?.takeIf { it.visibility != View.VISIBLE }?.startAnimation(animationSet)
    }

    /**
     * Mirror of showSetPasswordUI: shifts 1 px down while fading out over 300 ms and sets GONE
     * when the animation ends.
     */
    private fun hideSetPasswordUI() {
        val distance = DimensionUtils.dp2px(this, 55)
        val translateAnimation = TranslateAnimation(0f, 0f, 0f, 1.0f)
        val alphaAnimation = AlphaAnimation(1f, 0f)
        val scaleAnimation = ScaleAnimation(
            1.0f, 1.0f,  // 在 X 方向从 1 缩放到 1（不变）
            1.0f, 0.0f,  // 在 Y 方向从 1 缩放到 0，实现向下折叠效果
            Animation.RELATIVE_TO_SELF, 0.5f,  // 中心点（x 坐标的一半）
            Animation.RELATIVE_TO_SELF, 1.0f   // 中心点（y 坐标的最下方）
        )
        var animationSet = AnimationSet(true)
        animationSet.setDuration(300)
        animationSet.addAnimation(translateAnimation)
        animationSet.addAnimation(alphaAnimation)
        animationSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                llSetPassword?.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

        })
        llSetPassword?.takeIf { it.visibility == View.VISIBLE }?.startAnimation(animationSet)
    }

    /**
     * Tab order fixes the indices used elsewhere: 0 is home, 1 activities, 2 me. The fragments are
     * added in the same order, and onGoHomeEvent and onShowCollectEvent rely on indices 0 and 2.
     */
    private fun setupNavbar() {
        navBar?.run {
            this.addTab(
                R.drawable.ic_nav_home, R.drawable.ic_nav_home_s,
                ContextCompat.getColor(this@HomeActivity, R.color.color_524f4b),
                ContextCompat.getColor(this@HomeActivity, R.color.theme),
                "首页"
            )
            this.addTab(
                R.drawable.ic_nav_activities, R.drawable.ic_nav_activities_s,
                ContextCompat.getColor(this@HomeActivity, R.color.color_524f4b),
                ContextCompat.getColor(this@HomeActivity, R.color.theme),
                "活动"
            )
            this.addTab(
                R.drawable.ic_nav_me, R.drawable.ic_nav_me_s,
                ContextCompat.getColor(this@HomeActivity, R.color.color_524f4b),
                ContextCompat.getColor(this@HomeActivity, R.color.theme),
                "我的"
            )
            val fragments = arrayListOf<Fragment>()
            fragments.add(HomeFragment.newInstance())
            fragments.add(ActivitiesFragment.newInstance())
            fragments.add(MeFragment.newInstance())
            this.setupFragments(supportFragmentManager, R.id.fl_container, fragments)
            this.setCheckedTab(0)
        }
    }

    override fun bindConfig(configBean: ConfigBean) {
    }

    /**
     * Runs each time the activity becomes visible, including on return from RelNameActivity or
     * PasswordSetActivity, so both the version check and the user-info request repeat on every
     * return.
     */
    override fun onStart() {
        super.onStart()
        // 检测版本更新
        CheckVersionHelper().checkVersion(this)
        mPresenter?.fetchUserInfo()
    }

    override fun getStatusBarColor(): Int {
        return com.wareroom.lib_base.R.color.dy_base_color_transparent
    }

    override fun isFitWindow(): Boolean {
        return false
    }

    override fun toolbarIsEnable(): Boolean {
        return false
    }

    /**
     * Only verify == false shows the real-name prompt; true, null or missing data takes the else
     * branch and hides it if shown. E.g. data = null makes data?.verify null, which is not false,
     * so a visible prompt slides out.
     */
    override fun bindUserInfo(data: UserInfoBean?) {
        if (data?.verify == false){
            showRelNameUI()
        }else{
            if (llRelName?.visibility == View.VISIBLE)
                hideRelNameUI()
        }
        // Same rule for bindPassword: only an explicit false shows the password prompt.
        if (data?.bindPassword == false)
            showSetPasswordUI()
        else
            if (llSetPassword?.visibility == View.VISIBLE)
                hideSetPasswordUI()
    }

    override fun onDestroy() {
        //最后，在Activity销毁时反注册任务
        AllenVersionChecker
            .getInstance()
            .cancelAllMission()
        EventBus.getDefault().unregister(this);
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGoHomeEvent(event: GoHomeEvent){
        // Switches to tab 0 only when a later tab is checked; with no nav bar the index is null
        // and nothing happens.
        val currentPage = navBar?.getCheckedTab()
        if (currentPage != null && currentPage > 0) {
            if (currentPage != 0) navBar?.setCheckedTab(0)
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowCollectEvent(event: ShowCollectEvent){
        // Checks tab 2, the "me" tab, unless it is already current; a null index is ignored.
        val currentPage = navBar?.getCheckedTab()
        Log.d(TAG, "onShowCollectEvent: ${currentPage}")
        if (currentPage != null) {
            if (currentPage != 2) navBar?.setCheckedTab(2)
        }
    }

    companion object{
        /**
         * Runs once, when HomeActivity's class is initialized. URL.setURLStreamHandlerFactory can
         * be set only once per process and throws an Error on a second call, so this must remain
         * the only caller; the system property names the package searched for protocol handlers.
         */
        init {
            System.setProperty(
                "java.protocol.handler.pkgs",
                "org.andresoviedo.util.android"
            )
            URL.setURLStreamHandlerFactory(AndroidURLStreamHandlerFactory())
        }

        private const val TAG = "HomeActivity"
    }
}
