package app.network

import android.text.TextUtils
import app.navigation.UserSession

object IdentityCache {
    private var apiUrl: String? = null
    private var checkBatchCodeUrl: String? = null

    // Re-parses the saved config info before the value is read.
    fun getApiUrl(): String? {
        // Only the API address is cached: the config is re-parsed only while the value is empty.
        if (TextUtils.isEmpty(apiUrl)) {
            val json = UserSession.getInstance()!!.getConfigInfo()
            UserSession.getInstance()!!.parseConfigInfo(json)
        }
        return apiUrl
    }

    fun setApiUrl(apiUrl: String?) {
        this.apiUrl = apiUrl
    }

    /**
     * The config is re-parsed on every call before the batch-code address is read.
     */
    fun getCheckBatchCodeUrl(): String? {
        val json = UserSession.getInstance()!!.getConfigInfo()
        UserSession.getInstance()!!.parseConfigInfo(json)
        return checkBatchCodeUrl
    }

    fun setCheckBatchCodeUrl(checkBatchCodeUrl: String?) {
        this.checkBatchCodeUrl = checkBatchCodeUrl
    }
}
