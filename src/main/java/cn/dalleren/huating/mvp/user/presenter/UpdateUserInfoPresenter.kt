/*
 * Presenter for profile edits, each a single submit call whose success block updates MMKVUtil.
 */
package cn.dalleren.huating.mvp.user.presenter

import cn.dalleren.huating.bean.EmptyBean
import cn.dalleren.huating.mvp.user.contract.UpdateUserInfoContract
import cn.dalleren.huating.mvp.user.model.UpdateUserInfoModel
import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_base.utils.cache.MMKVUtil

/** Both successes are cached in MMKVUtil before the view is told: the view reads them back from there. */
class UpdateUserInfoPresenter(view: UpdateUserInfoContract.View) :
    BasePresenter<UpdateUserInfoContract.Model, UpdateUserInfoContract.View>(view), UpdateUserInfoContract.Presenter {

    override fun buildModel(): UpdateUserInfoContract.Model = UpdateUserInfoModel()

    override fun submitNick(nick: String) =
        submit(mModel?.submitNick(nick), EmptyBean::class.java) {
            // Caches the nick as sent, not a value echoed by the server, so any trimming must
            // happen before this call.
            MMKVUtil.saveNickName(nick)
            view?.onSubmitNickSuccess()
        }

    override fun uploadAvatar(imagePath: String) =
        submit(mModel?.uploadAvatar(imagePath), String::class.java) {
            // it is the String data of the upload response, saved as the avatar unchanged.
            MMKVUtil.saveAvatar(it)
            view?.onUploadAvatarSuccess()
        }
}
