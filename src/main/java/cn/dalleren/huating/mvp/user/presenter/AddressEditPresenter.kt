/*
 * Presenter for editing one address: loads it by id, then submits all fields or deletes it.
 * Loading uses its own subscriber behind an isDestroy check; submit and delete go through the base
 * submit helper, whose block tells the view on success.
 */
package cn.dalleren.huating.mvp.user.presenter

import cn.dalleren.huating.bean.AddressBean
import cn.dalleren.huating.bean.EmptyBean
import cn.dalleren.huating.mvp.user.contract.AddressEditContract
import cn.dalleren.huating.mvp.user.model.AddressEditModel
import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class AddressEditPresenter(view: AddressEditContract.View) :
    BasePresenter<AddressEditContract.Model, AddressEditContract.View>(view), AddressEditContract.Presenter {

    override fun buildModel(): AddressEditContract.Model = AddressEditModel()

    override fun fetchAddress(addressID: String) {
        if (isDestroy) return
        mModel?.fetchAddress(addressID)
            ?.compose(SchedulerProvider.getInstance().applySchedulers())
            ?.compose(ResponseTransformer.handleResult())
            ?.subscribeWith(object : CustomResourceSubscriber<AddressBean>() {
                override fun onNext(t: AddressBean) {
                    super.onNext(t)
                    view?.bindAddress(t)
                }

                override fun onError(exception: ApiException) {
                    handleError(exception)
                }
            })?.let { addDispose(it) }
    }

    override fun submitAddress(
        id: String, name: String, phone: String, provinceId: String, cityId: String, areaId: String,
        address: String, isDefault: Boolean
    ) {
        // All eight fields are sent on every save, including unchanged ones; if mModel is null the
        // request is null and is handed to submit as is.
        val request = mModel?.submitAddress(id, name, phone, provinceId, cityId, areaId, address, isDefault)
        submit(request, EmptyBean::class.java) {
            view?.onSubmitAddressSuccess()
        }
    }

    override fun deleteAddress(addressID: String) {
        // The view is told only through the success block; errors are left to submit.
        submit(mModel?.deleteAddress(addressID), EmptyBean::class.java) { view?.onDeleteSuccess() }
    }
}
