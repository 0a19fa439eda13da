/*
 * Declares two profile edits. A nickname submission answers an EmptyBean, and an avatar upload
 * from a local path answers a String.
 */
package cn.dalleren.huating.mvp.user.contract

import cn.dalleren.huating.bean.EmptyBean
import com.wareroom.lib_base.mvp.IModel
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

interface UpdateUserInfoContract {

    interface Presenter : IPresenter {
        fun submitNick(nick: String)

        /** imagePath: a local image file. */
        fun uploadAvatar(imagePath: String)
    }

    interface View : IView {
        fun onSubmitNickSuccess()
        /**
         * Takes no argument, so the URL the model answers is not passed on to the view.
         */
        fun onUploadAvatarSuccess()
    }

    interface Model : IModel {
        fun submitNick(nick: String): Observable<Response<EmptyBean>>

        /** Answers the stored file's URL. */
        fun uploadAvatar(imagePath: String): Observable<Response<String>>
    }
}
