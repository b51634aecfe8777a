/*
 * Turns a failed request into a short Toast by matching exception class names in the throwable's
 * text. handleError first logs the error, then returns early if showing was turned off. Otherwise
 * it checks the branches of a when in order, and the first substring match picks the message. One
 * shared instance comes from the double-checked-locking instance property.
 */
package app.network.callback

import android.accounts.AuthenticatorException
import android.accounts.NetworkErrorException
import android.widget.Toast
import app.AppInfo
import app.network.ApiException
import com.orhanobut.logger.Logger
import com.prilatia.checkcosmetics.R
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.nio.channels.NoConnectionPendingException
import java.util.ServiceConfigurationError
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLException

/**
 * 有关网络请求信息的错误信息
 */
class NetworkErrorHandler private constructor() : ErrorListener {

    private fun showToast(text: String?) {
        // Uses the application context from AppInfo, so a Toast can be shown without an Activity.
        Toast.makeText(AppInfo.appContext, text, Toast.LENGTH_SHORT).show()
    }

    override fun handleError(throwable: Throwable?, isShowError: Boolean) {
        // The text of a Throwable is its class name plus ": message", so a message that names
        // another exception can also match.
        val s: String = java.lang.String.valueOf(throwable)
        Logger.e("网络错误信息为 ========>>>$throwable")

        // The error has already been logged above, so hidden errors still reach the log.
        if (!isShowError) {
            return
        }

        when {
            s == null ->
                showToast(AppInfo.appContext!!.getString(R.string.networkException))
            // The simple name "TimeoutException" is also part of "java.net.SocketTimeoutException:
            // timeout", so that error shows the timeout text.
            s.contains(TimeoutException::class.java.simpleName) ||
                    s.contains(SocketTimeoutException::class.java.name) ->
                showToast(AppInfo.appContext!!.getString(R.string.networkTimeout))
            //SSL 异常不弹出提示
            s.contains(SSLException::class.java.name) -> {
            }
            s.contains(ServiceConfigurationError::class.java.name) ||
                    s.contains(AuthenticatorException::class.java.name) ->
                showToast(AppInfo.appContext!!.getString(R.string.networkException))
            // For example, "java.net.UnknownHostException: host" falls through the branches above
            // and shows the no-network message.
            s.contains(NetworkErrorException::class.java.name) ||
                    s.contains(NoConnectionPendingException::class.java.name) ||
                    s.contains(UnknownHostException::class.java.name) ->
                showToast(AppInfo.appContext!!.getString(R.string.noNetwork))
            s.contains(ConnectException::class.java.name) ->
                showToast(AppInfo.appContext!!.getString(R.string.networkConnectFailed))
            // Shows the exception's own message, just as the else branch does for any unmatched
            // error.
            s.contains(ApiException::class.java.name) ->
                showToast(throwable?.message)
            else ->
                showToast(throwable?.message)
        }
    }

    companion object {

        /**
         * Volatile makes the instance written inside the lock visible to threads that read it
         * without locking.
         */
        @Volatile
        private var singleton: NetworkErrorHandler? = null

        /**
         * 获取单例生产实例
         */
        val instance: NetworkErrorHandler?
            get() {
                if (singleton == null) {
                    synchronized(NetworkErrorHandler::class.java) {
                        // The second check inside the lock stops two threads that both saw null
                        // from each creating an instance.
                        if (singleton == null) {
                            singleton = NetworkErrorHandler()
                        }
                    }
                }
                return singleton
            }
    }
}
