/*
 * Runtime exception whose message is either given directly or derived from a numeric result code
 * plus an optional server message, so the user sees it.
 */
package app.network

import android.text.TextUtils
import app.AppInfo
import com.prilatia.checkcosmetics.R

class ApiException : RuntimeException {
    constructor(detailMessage: String?) : super(detailMessage)

    /**
     * For example, 1201 gives the localized password tip whatever the server sent, 500 with an
     * empty message gives other_exception, and 500 with "boom" keeps "boom".
     */
    constructor(resultCode: Int, errorMessage: String) : this(resolveMessage(resultCode, errorMessage))

    companion object {
        // Maps known result codes to localized messages; 601002 keeps the server's message.
        private fun resolveMessage(code: Int, errorMessage: String) = when (code) {
            400 -> AppInfo.appContext!!.getString(R.string.http_error)
            401 -> AppInfo.appContext!!.getString(R.string.http_401)
            403 -> AppInfo.appContext!!.getString(R.string.http_403)
            1112, 1113 -> AppInfo.appContext!!.getString(R.string.loginTokenInvalidTips)
            1115 -> AppInfo.appContext!!.getString(R.string.verificationCodeIncorrectTips)
            1201 -> AppInfo.appContext!!.getString(R.string.passwordIncorrectTips)
            // Returned even when empty, unlike the else branch.
            601002 -> errorMessage
            else -> {
                if (TextUtils.isEmpty(errorMessage)) {
                    AppInfo.appContext!!.getString(R.string.other_exception)
                } else errorMessage
            }
        }
    }

}
