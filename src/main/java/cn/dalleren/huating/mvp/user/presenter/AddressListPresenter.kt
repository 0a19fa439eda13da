/*
 * Presenter for the address list: fetches one page, unwraps it and binds the list; on failure it
 * binds null before handleError. No request starts once the presenter is destroyed.
 */
package cn.dalleren.huating.mvp.user.presenter

import cn.dalleren.huating.bean.AddressBean
import cn.dalleren.huating.mvp.user.contract.AddressListContract
import cn.dalleren.huating.mvp.user.model.AddressListModel
import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class AddressListPresenter(view: AddressListContract.View) :
    BasePresenter<AddressListContract.Model, AddressListContract.View>(view), AddressListContract.Presenter {

    override fun buildModel(): AddressListContract.Model = AddressListModel()

    /**
     * page and pageSize go to the model untouched; each call makes one request, and an earlier
     * request still in flight is not cancelled here.
     */
    override fun fetchAddressList(page: Int, pageSize: Int) {
        if (isDestroy) return
        mModel?.fetchAddressList(page, pageSize)
            ?.compose(SchedulerProvider.getInstance().applySchedulers())
            ?.compose(ResponseTransformer.handleResult())
            ?.subscribeWith(object : CustomResourceSubscriber<List<AddressBean>>() {
                override fun onNext(t: List<AddressBean>) {
                    super.onNext(t)
                    view?.bindAddressList(t)
                }

                override fun onError(exception: ApiException) {
                    // Null ends the list's refresh.
                    view?.bindAddressList(null)
                    // Called after the null bind, so the list is reset first.
                    handleError(exception)
                }
            })?.let { addDispose(it) }
    }
}
