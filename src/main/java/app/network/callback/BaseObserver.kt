/*
 * Acts as an RxJava Observer base that ties a request's lifetime to an optional progress dialog
 * and forwards errors to an ErrorListener. When onSubscribe runs, it keeps the Disposable and
 * posts a show message to the ProgressHandler. onComplete and onError post a dismiss message.
 * onError then passes the error and the showError flag to the listener. Subclasses override onNext
 * to use results, and dispose() cancels a request only after onSubscribe has supplied the
 * Disposable.
 */
package app.network.callback

import android.content.Context
import app.ui.progress.ProgressCancelListener
import app.ui.progress.ProgressHandler
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 网络请求状态回调
 */
abstract class BaseObserver<T> : Observer<T>, ProgressCancelListener {

    private var context: Context? = null

    /**
     * Set only in onSubscribe, and dispose() dereferences it with !!, so dispose() must come after
     * subscription.
     */
    private var disposable: Disposable? = null
    private var errorListener: ErrorListener? = null

    //加载对话框显示所需参数
    private var showError = true
    /**
     * Passed to ProgressHandler when the dialog is created.
     */
    private var cancelable = false
    /**
     * Stays null when showDialog is false, so the show and dismiss steps then send nothing.
     */
    private var progressDialog: ProgressHandler? = null

    /**
     * @param cancelable 是否可以点击取消(默认不可点击取消)
     */
    @JvmOverloads
    constructor(context: Context?, errorListener: ErrorListener?, cancelable: Boolean = false) :
            this(context, errorListener, true, cancelable)

    /**
     * @param showDialog 是否显示加载对话框
     * @param cancelable 是否可以点击取消(默认不可点击取消)
     */
    constructor(context: Context?, errorListener: ErrorListener?, showDialog: Boolean, cancelable: Boolean) {
        this.context = context
        this.errorListener = errorListener
        this.cancelable = cancelable
        if (showDialog) {
            // When showDialog is true, context must be non-null because of the !!.
            progressDialog = ProgressHandler(context!!, this, cancelable)
        }
    }

    /**
     * @param showDialog 是否显示加载对话框
     * @param cancelable 是否可以点击取消(默认不可点击取消)
     * @param isShowError 是否弹出错误信息 默认为true
     */
    constructor(
        context: Context?,
        errorListener: ErrorListener?,
        showDialog: Boolean,
        cancelable: Boolean,
        isShowError: Boolean
    ) {
        this.context = context
        this.errorListener = errorListener
        this.cancelable = cancelable
        // Only this constructor can turn showError off; the others leave it true.
        this.showError = isShowError
        if (showDialog) {
            progressDialog = ProgressHandler(context!!, this, cancelable)
        }
    }

    /**
     * 移除对话框
     */
    private fun dismissDialog() {
        if (progressDialog != null) {
            progressDialog!!.obtainMessage(ProgressHandler.DISMISS_PROGRESS_DIALOG)
                    .sendToTarget()
            // Clearing the handler after dismissal means a later onComplete or onError posts no
            // second dismiss message.
            progressDialog = null
        }
    }

    /**
     * 显示对话框
     */
    private fun showDialog() {

        // Nothing is sent when no dialog was created.
        progressDialog?.obtainMessage(ProgressHandler.SHOW_PROGRESS_DIALOG
        )?.sendToTarget()
    }

    /**
     * 主动调用取消请求
     */
    fun dispose() {
        if (!disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }

    /**
     * Left empty for subclasses to override with the handling of each emitted item.
     */
    override fun onNext(t: T) {

    }

    //销毁对话框
    override fun onComplete() {
        dismissDialog()
    }

    //打印错误信息
    override fun onError(e: Throwable) {
        e.printStackTrace()
        dismissDialog()
        if (errorListener != null) {
            // The listener decides whether to show a message, based on the flag given at
            // construction.
            errorListener!!.handleError(e, showError)
        }
    }

    /**
     * 绑定监听初始化加载对话框
     *
     * @param d 监听回调
     */
    override fun onSubscribe(d: Disposable) {
        disposable = d
        // Runs on subscription, so the dialog appears before the request emits anything.
        showDialog()
    }

    /**
     * Called back through the ProgressCancelListener passed to ProgressHandler, and it does
     * nothing here.
     */
    override fun onCancel() {

    }
}
