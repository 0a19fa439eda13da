/*
 * Presenter that submits a name and ID card number through submit and tells the view once it
 * succeeds; the expression body returns whatever submit returns.
 */
package cn.dalleren.huating.mvp.user.presenter

import cn.dalleren.huating.bean.EmptyBean
import cn.dalleren.huating.mvp.user.contract.RelNameContract
import cn.dalleren.huating.mvp.user.model.RelNameModel
import com.wareroom.lib_base.mvp.BasePresenter

class RelNamePresenter(view: RelNameContract.View) :
    BasePresenter<RelNameContract.Model, RelNameContract.View>(view), RelNameContract.Presenter {

    override fun buildModel(): RelNameContract.Model = RelNameModel()

    override fun submitRelName(name: String, idCard: String) =
        submit(mModel?.submitRelName(name, idCard), EmptyBean::class.java) {
            view?.onSubmitRelNameSuccess()
        }
}
