/*
 * Submits a gift of one copy, named by phone and hash, through BasePresenter's submit helper, and
 * tells the view when it succeeds.
 */
package cn.dalleren.huating.mvp.collect.presenter

import cn.dalleren.huating.bean.EmptyBean
import cn.dalleren.huating.mvp.collect.contract.HandselContract
import cn.dalleren.huating.mvp.collect.model.HandselModel
import com.wareroom.lib_base.mvp.BasePresenter

class HandselPresenter(view: HandselContract.View) :
    BasePresenter<HandselContract.Model, HandselContract.View>(view), HandselContract.Presenter {

    override fun buildModel(): HandselContract.Model = HandselModel()

    /**
     * Only success is handled here; the EmptyBean result is not read, and failure is left to
     * submit.
     */
    override fun submitSend(phone: String, hash: String) =
        submit(mModel?.submitSend(phone, hash), EmptyBean::class.java) {
            view?.onSubmitSendSuccess()
        }
}
