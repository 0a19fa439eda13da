/*
 * Declares changing the bound phone in two steps. An SMS is sent to the new phone after an
 * image-code check, then bindPhone submits that phone with the SMS code. Both model calls answer
 * an EmptyBean, so the view learns only of success.
 */
package cn.dalleren.huating.mvp.user.contract

import cn.dalleren.huating.bean.EmptyBean
import com.wareroom.lib_base.mvp.IModel
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

interface PhoneChangeContract {

    interface Presenter : IPresenter {
        fun sendSMS(phone: String, imageCodeID: String, imageCode: String)

        /** Binds [phone] to the user (replacing the bound one) with the SMS code sent to it. */
        fun bindPhone(phone: String, code: String)
    }

    interface View : IView {
        fun onSendSMSSuccess()

        fun onBindPhoneSuccess()
    }

    interface Model : IModel {
        fun sendSMS(phone: String, imageCodeID: String, imageCode: String): Observable<Response<EmptyBean>>

        fun bindPhone(phone: String, code: String): Observable<Response<EmptyBean>>
    }
}
