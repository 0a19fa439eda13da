package cn.dalleren.huating.mvp.user.presenter

import cn.dalleren.huating.bean.EmptyBean
import cn.dalleren.huating.mvp.user.contract.UpdateUserInfoContract
import cn.dalleren.huating.mvp.user.model.UpdateUserInfoModel
import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_base.utils.cache.MMKVUtil
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

/** Both successes are cached in MMKVUtil before the view is told: the view reads them back from there. */
class UpdateUserInfoPresenter(view: UpdateUserInfoContract.View) :
    BasePresenter<UpdateUserInfoContract.Model, UpdateUserInfoContract.View>(view), UpdateUserInfoContract.Presenter {

    override fun buildModel(): UpdateUserInfoContract.Model = UpdateUserInfoModel()

    override fun submitNick(nick: String) {
        if (isDestroy) return
        view?.showLoading()
        mModel?.submitNick(nick)
            ?.compose(SchedulerProvider.getInstance().applySchedulers())
            ?.compose(ResponseTransformer.handleResult())
            ?.subscribeWith(object : CustomResourceSubscriber<EmptyBean>() {
                override fun onNext(t: EmptyBean) {
                    super.onNext(t)
                    view?.hideLoading()
                    MMKVUtil.saveNickName(nick)
                    view?.onSubmitNickSuccess()
                }

                override fun onError(exception: ApiException) {
                    handleError(exception)
                }
            })?.let { addDispose(it) }
    }

    override fun uploadAvatar(imagePath: String) {
        if (isDestroy) return
        view?.showLoading()
        mModel?.uploadAvatar(imagePath)
            ?.compose(SchedulerProvider.getInstance().applySchedulers())
            ?.compose(ResponseTransformer.handleResult())
            ?.subscribeWith(object : CustomResourceSubscriber<String>() {
                override fun onNext(t: String) {
                    super.onNext(t)
                    view?.hideLoading()
                    MMKVUtil.saveAvatar(t)
                    view?.onUploadAvatarSuccess()
                }

                override fun onError(exception: ApiException) {
                    handleError(exception)
                }
            })?.let { addDispose(it) }
    }
}
