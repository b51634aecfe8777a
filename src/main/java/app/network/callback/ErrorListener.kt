package app.network.callback

 /**
  * 错误监听回调
  */
interface ErrorListener {

    /**
     * @param throwable 异常信息
     * @param isShowError 是否弹出错误信息
     */
    fun handleError(throwable: Throwable?, isShowError: Boolean)
}
