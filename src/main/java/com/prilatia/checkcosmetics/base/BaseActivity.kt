/*
 * Connects every screen to the app-wide activity stack, the request presenters and one shared
 * loading dialog. The screen registers with ActivityStack before its layout is set and unregisters
 * in onDestroy. The ActionView callbacks sent by requests are turned into the onActionStart and
 * onActionResult hooks plus dialog messages. Teardown clears queued dialog messages before
 * releasing presenters, so nothing shows after the screen is gone.
 */
package com.prilatia.checkcosmetics.base

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import app.mvp.ActionView
import app.mvp.ActivityStack
import app.mvp.ApiModel
import app.mvp.PresenterHolder
import app.ui.progress.ProgressCancelListener
import app.ui.progress.ProgressHandler

/**
 * Base of every screen. onCreate sets the layout and runs the hooks initTabHost, initView,
 * initListeners and initData in that order. Request objects come from getRequest with this screen
 * attached; their callbacks arrive as onActionStart and onActionResult, with the loading dialog
 * shown in between when the request asks for it.
 */
abstract class BaseActivity : AppCompatActivity(), ActionView, ProgressCancelListener {

    /**
     * Holds the request objects that getRequest hands out; onDestroy releases them all together.
     */
    private val presenterHolder = PresenterHolder(this)
    /**
     * Created on the first showLoading and then reused, so all requests share one dialog.
     */
    private var progressHandler: ProgressHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.getInstance()?.addActivity(this)
        // The content view is set before the hooks run, so initView can look up views.
        setContentView(getLayoutId())
        initTabHost()
        initView()
        initListeners()
        initData()
    }

    abstract fun getLayoutId(): Int

    open fun initTabHost() {}

    open fun initView() {}

    open fun initListeners() {}

    open fun initData() {}

    open fun onActionStart(action: String?) {}

    open fun onActionResult(action: String?, result: Any?) {}

    open fun clearCache() {}

    open fun findCachedView(id: Int): View? = findViewById(id)

    fun <P : ApiModel<*>> getRequest(clz: Class<P>): P? = presenterHolder.getPresenter(clz)

    fun showLoading(cancelable: Boolean) {
        // cancelable only takes effect on this first creation; later calls keep the handler's
        // original setting.
        if (progressHandler == null) {
            progressHandler = ProgressHandler(this, this, cancelable)
        }
        // Posted as a message, so the dialog shows when the handler processes it, after any
        // earlier show or dismiss.
        progressHandler?.obtainMessage(ProgressHandler.SHOW_PROGRESS_DIALOG)?.sendToTarget()
    }

    fun hideLoading() {
        progressHandler?.obtainMessage(ProgressHandler.DISMISS_PROGRESS_DIALOG)?.sendToTarget()
    }

    override fun onCancel() {}

    override fun showLoading(action: String?, isShowLoading: Boolean) {
        onActionStart(action)
        if (isShowLoading) {
            // Loading started by a request is always non-cancelable.
            showLoading(false)
        }
    }

    override fun hideLoading(action: String?) = hideLoading()

    /**
     * An error only dismisses the dialog. onActionResult is not called, so subclasses get no
     * result for a failed action.
     */
    override fun onError(action: String?) = hideLoading()

    override fun onData(action: String?, result: Any?) = onActionResult(action, result)

    override fun onDestroy() {
        // Drops queued show and dismiss messages so none of them runs after destruction.
        progressHandler?.removeCallbacksAndMessages(null)
        presenterHolder.releaseAll()
        ActivityStack.getInstance()?.removeActivity(this)
        super.onDestroy()
    }
}
