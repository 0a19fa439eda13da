/*
 * Presenter for setting a password in two steps the view drives: request an SMS code, then submit
 * it with the new password. Both go through submit, whose block tells the view on success; the
 * order of the steps is left to the view.
 */
package cn.dalleren.huating.mvp.user.presenter

import cn.dalleren.huating.bean.EmptyBean
import cn.dalleren.huating.mvp.user.contract.PasswordSetContract
import cn.dalleren.huating.mvp.user.model.PasswordSetModel
import com.wareroom.lib_base.mvp.BasePresenter

class PasswordSetPresenter(view: PasswordSetContract.View) :
    BasePresenter<PasswordSetContract.Model, PasswordSetContract.View>(view), PasswordSetContract.Presenter {

    override fun buildModel(): PasswordSetContract.Model = PasswordSetModel()

    override fun sendSMS(phone: String, imageCodeID: String, imageCode: String) {
        submit(mModel?.sendSMS(phone, imageCodeID, imageCode), EmptyBean::class.java) { view?.onSendSMSSuccess() }
    }

    override fun submitPassword(code: String, password: String) {
        submit(mModel?.submitPassword(code, password), EmptyBean::class.java) { view?.onSubmitPasswordSuccess() }
    }
}
