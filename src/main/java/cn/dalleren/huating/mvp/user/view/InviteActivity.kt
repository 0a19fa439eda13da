/*
 * Activity without a presenter that fetches the user info directly through HttpManager's Retrofit,
 * then shows the invite code and wires the copy button. The subscription is kept in request and
 * disposed in onDestroy, so a late response does not reach a destroyed activity. The companion
 * fetch is public and reports failures through the given activity.
 */
package cn.dalleren.huating.mvp.user.view

import android.os.Bundle
import android.widget.TextView
import cn.dalleren.huating.R
import cn.dalleren.huating.api.ApiService
import cn.dalleren.huating.bean.UserInfoBean
import cn.dalleren.huating.util.StringUtil
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.ui.BaseActivity
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.HttpManager
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider
import io.reactivex.disposables.Disposable

/** The invite poster with the user's invite code (from the user info) and a button that copies it. */
class InviteActivity : BaseActivity<IPresenter>() {
    /**
     * Holds the only subscription; nothing else disposes it.
     */
    private var request: Disposable? = null

    override fun getPresenter(): IPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite)
        title = "邀请好友"
        request = fetchUserInfo(this) { userInfo ->
            findViewById<TextView>(R.id.tv_invite_code)?.text = "邀请ID: " + (userInfo.inviteCode ?: "--")
            // The listener is set only after the info arrives, so the button does nothing before
            // then or after a failure.
            findViewById<TextView>(R.id.tv_copy)?.setOnClickListener {
                StringUtil.copyString(this@InviteActivity, userInfo.inviteCode ?: "")
                showSuccessToast("复制成功")
            }
        }
    }

    override fun onDestroy() {
        request?.dispose()
        super.onDestroy()
    }

    companion object {
        /** Fetches the user info, which holds the invite code, for [activity]; a failure shows the server's message there. */
        fun fetchUserInfo(activity: BaseActivity<*>, onInfo: (UserInfoBean) -> Unit): Disposable =
            HttpManager.retrofit.create(ApiService::class.java).fetchUserInfo()
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .compose(ResponseTransformer.handleResult())
                .subscribeWith(object : CustomResourceSubscriber<UserInfoBean>() {
                    override fun onNext(t: UserInfoBean) = onInfo(t)

                    override fun onError(exception: ApiException) {
                        activity.showMessage(exception.message, true)
                    }
                })
    }
}
