/*
 * Declares setting a password in two steps. First sendSMS, with the phone and an answered image
 * code. Then submitPassword with the SMS code. Both model calls answer an EmptyBean, so the view
 * hears only of success.
 */
package cn.dalleren.huating.mvp.user.contract

import cn.dalleren.huating.bean.EmptyBean
import com.wareroom.lib_base.mvp.IModel
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

interface PasswordSetContract {

    interface Presenter : IPresenter {
        fun sendSMS(phone: String, imageCodeID: String, imageCode: String)

        /** [code]: the SMS code sent to the bound phone. */
        fun submitPassword(code: String, password: String)
    }

    interface View : IView {
        fun onSendSMSSuccess()

        fun onSubmitPasswordSuccess()
    }

    interface Model : IModel {
        fun sendSMS(phone: String, imageCodeID: String, imageCode: String): Observable<Response<EmptyBean>>

        fun submitPassword(code: String, password: String): Observable<Response<EmptyBean>>
    }
}
