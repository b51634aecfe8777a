/*
 * RxJava observer base that wraps each request in loading callbacks and sends failures to an
 * optional error listener, leaving subclasses to supply the UI hooks and the success handling.
 */
package app.network

import app.network.callback.ErrorListener
import app.network.callback.NetworkErrorHandler
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class BaseObserver<T> : Observer<T> {

    private var disposable: Disposable? = null

    private var errorListener: ErrorListener? = null

    private var isShowError = true

    constructor() {

    }

    /**
     * The listener is taken from the companion's instance; with the no-argument constructor it
     * stays null, so errors reach only hideLoading and onFinish.
     */
    constructor(errorListener: NetworkErrorHandler.Companion, isShowError: Boolean) {
        this.errorListener = errorListener.instance
        this.isShowError = isShowError
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
        showLoading()
    }

    override fun onNext(t: T) {
        hideLoading()
        onSuccess(t)
    }

    /**
     * Only disposes here; neither hideLoading nor onFinish runs on completion.
     */
    override fun onComplete() {
        if (null != disposable) {
            disposable!!.dispose()
        }
    }

    override fun onError(e: Throwable) {
        hideLoading()
        onFinish()
        errorListener?.handleError(e, isShowError)

        if (null != disposable) {
            disposable!!.dispose()
        }
    }

    abstract fun onSuccess(data: T)

    abstract fun showLoading()

    abstract fun hideLoading()

    abstract fun onFinish()

}
