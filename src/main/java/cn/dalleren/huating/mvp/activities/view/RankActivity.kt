/*
 * A presenter-less screen built on BaseActivity with a transparent, dark-mode status bar. onCreate
 * sets activity_rank as content, sizes its status_bar view to the system status-bar height, and
 * adds a right toolbar button with an icon and colored text. The unqualified R here is lib_base's,
 * so app resources are written fully qualified.
 */
package cn.dalleren.huating.mvp.activities.view

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.wareroom.lib_base.R
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.ui.BaseActivity
import com.wareroom.lib_base.utils.DimensionUtils

class RankActivity : BaseActivity<IPresenter>() {

    companion object {
        private const val TAG = "RankActivity"
    }

    override fun getPresenter(): IPresenter? {
        return null
    }

    override fun getRootView(): Int {
        return cn.dalleren.huating.R.layout.activity_rank_root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(cn.dalleren.huating.R.layout.activity_rank)
        // This must follow setContentView, or findViewById cannot find status_bar yet.
        setupStatusBar()
        // The click handler is empty, so tapping the button currently does nothing.
        setRightButtonText(cn.dalleren.huating.R.drawable.ic_rank_exclamation_mark, "推荐规则", ContextCompat.getColor(
            this,
            cn.dalleren.huating.R.color.color_665641
        ), {
        })
    }

    private fun setupStatusBar() {
        // The lookup is nullable; if status_bar is absent, the safe calls below skip resizing, and
        // the log reports whether it was null.
        val statusBar = findViewById<View?>(cn.dalleren.huating.R.id.status_bar)
        val statusBarHeight = DimensionUtils.getStatusBarHeight(this)
        Log.d(TAG, "setupStatusBar: statusBarHeight=$statusBarHeight --->${statusBar == null}")
        val statusParams = statusBar?.layoutParams
        statusParams?.height = statusBarHeight
        // Assigning layoutParams back makes the view lay out again with the new height.
        statusParams?.let {
            it.height = statusBarHeight
            statusBar?.layoutParams = it
        }
    }

    /**
     * This returns a color resource ID, while getToolbarColor resolves an actual color value.
     */
    override fun getStatusBarColor(): Int {
        return R.color.dy_base_color_transparent
    }

    override fun isDarkModeEnable(): Boolean {
        return true
    }

    override fun isFitWindow(): Boolean {
        return false
    }

    override fun getToolbarColor(): Int {
        return ContextCompat.getColor(this, R.color.dy_base_color_transparent)
    }

    override fun getBackButtonIcon(): Int {
        return R.drawable.dy_base_ic_back_black
    }
}
