/*
 * Gives home-tab fragments the same hook order and request handling as BaseActivity, but borrows
 * the dialog from the hosting screen. The layout is inflated in onCreateView, and the hooks run in
 * onViewCreated. Presenters are released only in onDestroy, so they outlive a destroyed and
 * recreated view.
 */
package com.prilatia.checkcosmetics.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import app.mvp.ActionView
import app.mvp.ApiModel
import app.mvp.PresenterHolder

/**
 * Base of the home tabs, with the same hooks as BaseActivity: initView, initListeners and
 * initData run each time the view is created. The loading dialog is the hosting screen's.
 */
abstract class BaseFragment : Fragment(), ActionView {

    /**
     * Request objects from getRequest; they survive view recreation and are released in onDestroy.
     */
    private val presenterHolder = PresenterHolder(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Not attached here; the fragment manager adds the view to the container.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, for example on return from the back stack, so initData
        // fetches again.
        initView(view)
        initListeners()
        initData()
    }

    abstract fun getLayoutId(): Int

    open fun initView(view: View?) {}

    open fun initListeners() {}

    open fun initData() {}

    open fun onActionStart(action: String?) {}

    open fun onActionResult(action: String?, result: Any?) {}

    /**
     * Hook for the host to forward back presses; it does nothing by default.
     */
    open fun onBackPressed() {}

    /**
     * A back press the fragment does not keep goes to the hosting screen.
     */
    fun handleBack(intercepted: Boolean) {
        if (!intercepted) {
            activity?.onBackPressed()
        }
    }

    fun <P : ApiModel<*>> getRequest(clz: Class<P>): P? = presenterHolder.getPresenter(clz)

    override fun showLoading(action: String?, isShowLoading: Boolean) {
        onActionStart(action)
        // The dialog is shown only when the host is a BaseActivity. onActionStart is called either
        // way.
        if (isShowLoading) {
            (activity as? BaseActivity)?.showLoading(false)
        }
    }

    override fun hideLoading(action: String?) {
        (activity as? BaseActivity)?.hideLoading()
    }

    /**
     * An error only dismisses the host's dialog; onActionResult is not called for it.
     */
    override fun onError(action: String?) {
        (activity as? BaseActivity)?.hideLoading()
    }

    override fun onData(action: String?, result: Any?) = onActionResult(action, result)

    override fun onDestroy() {
        presenterHolder.releaseAll()
        super.onDestroy()
    }
}
