/*
 * Both strings of each call may be null, so an implementer has to cope with a missing payload or a
 * missing callback name. refreshPage and retryLoad carry no data and no callback.
 */
package app.webview.bridge

/**
 * Calls a page makes to the app through CustomWebView. Each takes the page's JSON data and the name
 * of the JavaScript function to call back, if any.
 */
interface JsBridge {
    fun fetchData(data: String?, callback: String?)
    fun scanCode(data: String?, callback: String?)
    fun closeWindow(data: String?, callback: String?)
    fun showDialog(data: String?, callback: String?)
    fun saveData(data: String?, callback: String?)
    fun updateData(data: String?, callback: String?)
    fun shareContent(data: String?, callback: String?)
    fun shareScreenshot(data: String?, callback: String?)
    fun logout(data: String?, callback: String?)
    fun refreshPage()
    fun retryLoad()
}
