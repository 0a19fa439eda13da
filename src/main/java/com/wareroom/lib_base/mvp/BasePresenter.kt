package com.wareroom.lib_base.mvp

import android.content.Context
import androidx.fragment.app.Fragment
import com.wareroom.lib_base.utils.AppManager
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.Response
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Holds the screen (until it is destroyed), the model from buildModel() and the running requests. */
abstract class BasePresenter<M : IModel, V : IView>(view: V) : IPresenter {
    protected var view: V? = view
    protected var mModel: M? = buildModel()
    protected var isDestroy = false
    private val disposables = CompositeDisposable()

    protected abstract fun buildModel(): M

    protected fun addDispose(disposable: Disposable) {
        disposables.add(disposable)
    }

    /** Hides the loading indicator and shows the message; a refused token signs the user out. */
    protected fun handleError(exception: ApiException) {
        val v = view ?: return
        v.hideLoading()
        v.showMessage(exception.message, true)
        val context = v as? Context ?: (v as? Fragment)?.context
        if (exception.code == Response.TOKEN_REFUSED && context != null) AppManager.getInstance().loginOut(context)
    }

    /** Runs [request] behind the loading indicator: its data goes to [onSuccess], a failure to handleError. */
    protected fun <T : Any> submit(request: Observable<Response<T>>?, type: Class<T>, onSuccess: (T) -> Unit) {
        if (isDestroy) return
        view?.showLoading()
        request?.compose(SchedulerProvider.getInstance().applySchedulers())
            ?.compose(ResponseTransformer.handleResult(type))
            ?.subscribeWith(object : CustomResourceSubscriber<T>() {
                override fun onNext(t: T) {
                    view?.hideLoading()
                    onSuccess(t)
                }

                override fun onError(exception: ApiException) {
                    handleError(exception)
                }
            })?.let { addDispose(it) }
    }

    override fun onDestroy() {
        isDestroy = true
        disposables.clear()
        view = null
    }
}
