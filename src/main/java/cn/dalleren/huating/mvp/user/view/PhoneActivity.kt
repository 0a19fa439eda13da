/*
 * Shows the cached phone number masked and opens PhoneChangeActivity to bind another. It has no
 * presenter, and the text is filled in onStart rather than onCreate.
 */
package cn.dalleren.huating.mvp.user.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.dalleren.huating.R
import cn.dalleren.huating.util.StringUtil
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.ui.BaseActivity
import com.wareroom.lib_base.utils.cache.MMKVUtil

/** The bound phone, masked, as cached; the button opens PhoneChangeActivity. */
class PhoneActivity : BaseActivity<IPresenter>() {
    private var tvPhone: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone)
        setTitle("手机号")
        // Kept as a field so onStart, which runs after onCreate and again on each return to the
        // screen, can rewrite it.
        tvPhone = findViewById(R.id.tv_phone)
        findViewById<View>(R.id.btn_submit)?.setOnClickListener {
            startActivity(Intent(this, PhoneChangeActivity::class.java))
        }
    }

    override fun onStart() {
        super.onStart()
        // Read again on return: PhoneChangeActivity caches the new phone.
        tvPhone?.text = StringUtil.formatPhone(MMKVUtil.getPhone())
    }

    /**
     * With no presenter, BaseActivity holds null and skips the presenter's onDestroy.
     */
    override fun getPresenter(): IPresenter? = null
}
