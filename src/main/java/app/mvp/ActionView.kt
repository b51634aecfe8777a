/*
 * Callbacks through which a model reports loading state, results and errors, each keyed by an
 * action name.
 */
package app.mvp

interface ActionView {

    fun showLoading(action: String?,isShowLoading: Boolean)

    fun hideLoading(action: String?)

    fun onData(action: String?, result: Any?)

    fun onError(action: String?)
}
