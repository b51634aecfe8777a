package app.network.callback

/**
 * Hooks a caller implements to drive a loading dialog and cancellation around one request.
 */
interface RequestListener {
    //显示对话框
    fun showProgress()

    //移除对话框
    fun hideProgress()

    //取消请求
    fun cancel()

    //请求开始
    fun onStart()
}
