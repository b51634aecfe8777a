package app.network

import android.text.TextUtils
import app.navigation.UserSession

object IdentityCache {
    private var primaryId: String? = null
    private var secondaryId: String? = null

    // Re-parses the saved config info before the value is read.
    fun getPrimaryId(): String? {
        // Only the primary id is cached: the config is re-parsed only while the value is empty.
        if (TextUtils.isEmpty(primaryId)) {
            val json = UserSession.getInstance()!!.getConfigInfo()
            UserSession.getInstance()!!.parseConfigInfo(json)
        }
        return primaryId
    }

    fun setPrimaryId(primaryId: String?) {
        this.primaryId = primaryId
    }

    /**
     * The config is re-parsed on every call before the secondary id is read.
     */
    fun getSecondaryId(): String? {
        val json = UserSession.getInstance()!!.getConfigInfo()
        UserSession.getInstance()!!.parseConfigInfo(json)
        return secondaryId
    }

    fun setSecondaryId(secondaryId: String?) {
        this.secondaryId = secondaryId
    }
}
