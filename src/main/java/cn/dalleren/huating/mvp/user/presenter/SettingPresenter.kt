/*
 * Presenter for settings: fetches the user info, saves phone, nickname and avatar through
 * MMKVUtil, then binds it; failures go to handleError. MePresenter caches the same three values,
 * so whichever fetch finishes last sets them.
 */
package cn.dalleren.huating.mvp.user.presenter

import cn.dalleren.huating.bean.UserInfoBean
import cn.dalleren.huating.mvp.user.contract.SettingContract
import cn.dalleren.huating.mvp.user.model.SettingModel
import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider
import com.wareroom.lib_base.utils.cache.MMKVUtil

class SettingPresenter(view: SettingContract.View) :
    BasePresenter<SettingContract.Model, SettingContract.View>(view), SettingContract.Presenter {

    override fun buildModel(): SettingContract.Model = SettingModel()

    override fun fetchUserInfo() {
        // Once destroyed, no request starts.
        if (isDestroy) return
        // A null mModel skips the chain; otherwise the subscription is handed to addDispose.
        mModel?.fetchUserInfo()
            ?.compose(SchedulerProvider.getInstance().applySchedulers())
            ?.compose(ResponseTransformer.handleResult())
            ?.subscribeWith(object : CustomResourceSubscriber<UserInfoBean>() {
                override fun onNext(t: UserInfoBean) {
                    super.onNext(t)
                    // Cached first: the screens opened from here read the phone, nickname and avatar back.
                    MMKVUtil.savePhone(t.mobile)
                    MMKVUtil.saveNickName(t.nickname)
                    MMKVUtil.saveAvatar(t.avatar)
                    view?.bindUserInfo(t)
                }

                override fun onError(exception: ApiException) {
                    // No null bind here: on failure the view keeps what it already showed.
                    handleError(exception)
                }
            })?.let { addDispose(it) }
    }
}
