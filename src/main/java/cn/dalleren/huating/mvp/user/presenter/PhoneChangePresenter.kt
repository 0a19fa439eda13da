/*
 * Presenter for changing the phone: requests an SMS code, then binds the new number with it.
 */
package cn.dalleren.huating.mvp.user.presenter

import cn.dalleren.huating.bean.EmptyBean
import cn.dalleren.huating.mvp.user.contract.PhoneChangeContract
import cn.dalleren.huating.mvp.user.model.PhoneChangeModel
import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_base.utils.cache.MMKVUtil

class PhoneChangePresenter(view: PhoneChangeContract.View) :
    BasePresenter<PhoneChangeContract.Model, PhoneChangeContract.View>(view), PhoneChangeContract.Presenter {

    override fun buildModel(): PhoneChangeContract.Model = PhoneChangeModel()

    override fun sendSMS(phone: String, imageCodeID: String, imageCode: String) {
        submit(mModel?.sendSMS(phone, imageCodeID, imageCode), EmptyBean::class.java) { view?.onSendSMSSuccess() }
    }

    override fun bindPhone(phone: String, code: String) {
        submit(mModel?.bindPhone(phone, code), EmptyBean::class.java) {
            // The phone cache is written only after the bind succeeds and before the view hears of
            // it, so whatever reads MMKVUtil next sees the new number.
            MMKVUtil.savePhone(phone)
            view?.onBindPhoneSuccess()
        }
    }
}
