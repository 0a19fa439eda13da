/*
 * Presenter for the me screen with two independent requests: the user info, whose nickname, phone
 * and avatar are saved through MMKVUtil before the view binds it, and a page of collected items.
 * Both skip work once destroyed, both hand their subscription to addDispose, and failures go to
 * handleError; the collect list also binds null first.
 */
package cn.dalleren.huating.mvp.user.presenter

import cn.dalleren.huating.bean.CollectBean
import cn.dalleren.huating.bean.UserInfoBean
import cn.dalleren.huating.mvp.user.contract.MeContract
import cn.dalleren.huating.mvp.user.model.MeModel
import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_base.utils.cache.MMKVUtil
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class MePresenter(view: MeContract.View) :
    BasePresenter<MeContract.Model, MeContract.View>(view), MeContract.Presenter {

    override fun buildModel(): MeContract.Model = MeModel()

    /**
     * Each success overwrites all three cached values, so the cache follows the latest response.
     */
    override fun fetchUserInfo() {
        if (isDestroy) return
        mModel?.fetchUserInfo()
            ?.compose(SchedulerProvider.getInstance().applySchedulers())
            ?.compose(ResponseTransformer.handleResult())
            ?.subscribeWith(object : CustomResourceSubscriber<UserInfoBean>() {
                override fun onNext(t: UserInfoBean) {
                    super.onNext(t)
                    // Cached before binding: the view reads the display name back (StringUtil.getDisplayUserName).
                    MMKVUtil.saveNickName(t.nickname)
                    MMKVUtil.savePhone(t.mobile)
                    MMKVUtil.saveAvatar(t.avatar)
                    view?.bindUserInfo(t)
                }

                override fun onError(exception: ApiException) {
                    handleError(exception)
                }
            })?.let { addDispose(it) }
    }

    /**
     * page and pageSize go to the model unchanged; each page arrives as one CollectBean and is
     * bound as it comes, with no list kept here.
     */
    override fun fetchCollectList(page: Int, pageSize: Int) {
        if (isDestroy) return
        // Skipped entirely when mModel is null; nothing is bound then.
        mModel?.fetchCollectList(page, pageSize)
            ?.compose(SchedulerProvider.getInstance().applySchedulers())
            ?.compose(ResponseTransformer.handleResult())
            ?.subscribeWith(object : CustomResourceSubscriber<CollectBean>() {
                override fun onNext(t: CollectBean) {
                    super.onNext(t)
                    view?.bindCollectList(t)
                }

                override fun onError(exception: ApiException) {
                    // Null ends the list's refresh or load-more.
                    view?.bindCollectList(null)
                    // Comes after the null bind, so the list is reset first.
                    handleError(exception)
                }
            })?.let { addDispose(it) }
    }
}
