/*
 * Base for models that hold a Retrofit service proxy for one server and run Observable requests on
 * the io scheduler, delivering results on the Android main thread. The subscribeWith methods
 * subscribe a BaseObserver whose loading, finish and success hooks forward to the attached
 * ActionView under the caller's action name. They differ only in the BaseObserver constructor they
 * use and the retry transformer they apply. Helpers substitute a fallback value or a fresh
 * instance on error, and adapt a plain Retrofit Call to an Observer. release() detaches the view,
 * after which each observer's view check turns its callbacks into no-ops.
 */
package app.mvp

import android.annotation.SuppressLint
import app.network.BaseObserver
import app.network.RetryTransformer
import app.network.ServiceFactory
import app.network.callback.NetworkErrorHandler
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

open class ApiModel<T>(service: Class<T>, serverUrl: String) {

    @JvmField
    protected var view: ActionView? = null
    @JvmField
    protected var api: T? = ServiceFactory.createService(service, serverUrl)

    @SuppressLint("CheckResult")
    fun attachView(view: ActionView) {
        this.view = view
    }

    /**
     * The method's own T shadows the class's T, so any stream type works; on any error the stream
     * emits result once and then completes instead of failing.
     */
    fun <T> returnValueOnError(observable: Observable<T>, result: T): Observable<T> {
        return observable.onErrorReturn(FallbackValueFunction(result))
    }

    /**
     * Needs an accessible no-argument constructor on clz; if newInstance throws, the stream fails
     * with that exception instead of recovering.
     */
    fun <T> returnInstanceOnError(observable: Observable<T>, clz: Class<T>): Observable<T> {
        return observable.onErrorReturn(FallbackInstanceFunction(clz))
    }

    fun <T> subscribe(observable: Observable<T>,
                      observer: Observer<T>?) {
        // observer is forced with !!, so passing null throws before anything is subscribed;
        // RetryTransformer is applied after observeOn.
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RetryTransformer())
                .subscribe(observer!!)
    }

    fun <T> subscribeWithLoading(action: String?, isShowLoading: Boolean, observable: Observable<T>) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RetryTransformer())
                .subscribe(object : BaseObserver<T>() {
                    override fun onFinish() {
                        // Each hook re-checks view because release() or setView(null) can clear it
                        // while the request is still running.
                        if (view != null) {
                            view!!.hideLoading(action)
                        }
                    }

                    override fun hideLoading() {
                        if (view != null) {
                            view!!.hideLoading(action)
                        }
                    }

                    override fun showLoading() {
                        if (view != null) {
                            view!!.showLoading(action, isShowLoading)
                        }
                    }

                    override fun onSuccess(data: T) {
                        if (view != null) {
                            view!!.onData(action, data)
                        }
                    }
                })
    }

    fun <T> subscribeWithProgress(action: String?, isShowLoading: Boolean, showError: Boolean, observable: Observable<T>) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RetryTransformer())
                .subscribe(object : BaseObserver<T>(NetworkErrorHandler, showError) {
                    override fun onFinish() {
                        if (view != null) {
                            view!!.hideLoading(action)
                        }
                    }

                    override fun hideLoading() {
                        if (view != null) {
                            view!!.hideLoading(action)
                        }
                    }

                    override fun showLoading() {
                        if (view != null) {
                            view!!.showLoading(action, isShowLoading)
                        }
                    }

                    override fun onSuccess(data: T) {
                        if (view != null) {
                            view!!.onData(action, data)
                        }
                    }
                })
    }

    fun <T> enqueueCall(call: Call<T>, observer: Observer<T>) {
        // Skips the io/main scheduling and retry used by the subscribe methods; the thread the
        // observer is called on depends on Retrofit's callback executor.
        call.enqueue(RetrofitCallbackAdapter(observer))
    }

    fun <T> subscribeWithRetry(action: String?, isShowLoading: Boolean, observable: Observable<T>, retryWithDelay: RetryTransformer<T>?) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(retryWithDelay)
                .subscribe(object : BaseObserver<T>() {
                    override fun onFinish() {
                        if (view != null) {
                            view!!.hideLoading(action)
                        }
                    }

                    override fun hideLoading() {
                        if (view != null) {
                            view!!.hideLoading(action)
                        }
                    }

                    override fun showLoading() {
                        if (view != null) {
                            view!!.showLoading(action, isShowLoading)
                        }
                    }

                    override fun onSuccess(data: T) {
                        if (view != null) {
                            view!!.onData(action, data)
                        }
                    }
                })
    }

    fun getApi(): T? {
        return api
    }

    fun setApi(api: T?) {
        this.api = api
    }

    fun getView(): ActionView? {
        return view
    }

    fun setView(view: ActionView?) {
        this.view = view
    }

    fun release() {
        if (view != null) {
            view = null
        }
        // getApi() returns null from here until setApi is called.
        api = null
    }

    /**
     * Ignores the throwable and returns the same value object on every error.
     */
    class FallbackValueFunction<T>(private val value: T) : Function<Throwable, T> {
        @Throws(Exception::class)
        override fun apply(throwable: Throwable): T {
            return value
        }
    }

    class FallbackInstanceFunction<T>(private val clz: Class<T>) : Function<Throwable, T> {
        @Throws(Exception::class)
        override fun apply(throwable: Throwable): T {
            // Makes a new instance by reflection on each error.
            return clz.newInstance()
        }
    }

    /**
     * Only onNext or onError reaches the observer; onSubscribe and onComplete are never called.
     */
    class RetrofitCallbackAdapter<T>(private val observer: Observer<T>) : Callback<T> {

        override fun onResponse(call: Call<T>, response: Response<T>) {
            // A response with a body goes to onNext; one without, as with non-2xx statuses, goes to
            // onError as an HttpException, like transport failures.
            val body = response.body()
            if (body != null) observer.onNext(body) else observer.onError(HttpException(response))
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            // Transport failures and cancellations are passed through unchanged.
            observer.onError(t)
        }
    }
}
