/*
 * Keeps session and device values in PrefsStore under fixed string keys, through one lazily
 * created UserSession. Every getter and saver calls PrefsStore.getInstance() again. When that
 * yields null, most getters return null and savers write nothing, while saveConfigInfo and
 * getConfigInfo throw. clearUserData resets the account keys together, and parseConfigInfo turns a
 * config JSON string into settings on CosmeticConfig and IdentityCache.
 */
package app.navigation

import android.text.TextUtils

import app.AppInfo
import app.constants.CosmeticConfig
import app.network.IdentityCache

import cn.jpush.android.api.JPushInterface

import com.prilatia.checkcosmetics.bean.ConfigInfoBean
import com.google.gson.Gson

class UserSession private constructor() {
    /**
     * 删除token、uid
     */
    fun clearUserData() {
        // Passes an empty alias with sequence number 2 to JPush, then blanks each account key. The
        // deviceToken, deviceId, isFirst, protocol and configInfo keys are left unchanged.
        JPushInterface.setAlias(AppInfo.appContext, 2, "")
        saveUid("")
        saveToken("")
        saveMobile("")
        saveAppraiserToken("")
        saveIsAppraiser(false)
        saveIsAppraiserLogin(false)
        saveAppraiserUid("")
        saveQueryHistory("")
    }

    /** 判断用户是否登录*/
    val isLoggedIn: Boolean?
        get() = !TextUtils.isEmpty(getUid())

    /**
     * These in-memory fields are not persisted and start as null or false in each process.
     * parseConfigInfo writes the same-named settings on CosmeticConfig, not these fields.
     */
    var authType: String? = null
    var physicalAuth: String? = null
    var pubOnlineAuth: String? = null
    var bannerImgData: String? = null
    var physicalBtnStatus: Boolean? = false
    var privacyAgreement: Boolean? = false
    var serviceAgreement: String? = null

    /**
     * 存储是否登录 uid
     * @param uid
     */
    fun saveUid(uid: String?) {
        // An empty or null uid makes isLoggedIn false, and so does a missing PrefsStore, because
        // TextUtils.isEmpty treats null as empty.
        val prefs: PrefsStore? = PrefsStore.getInstance()
        if (prefs != null) {
            prefs.putString("uid", uid)
        }
    }

    /**
     * token
     * @return
     */
    fun getToken(): String? {
        // Returns an empty string when no token was saved and null only when there is no
        // PrefsStore, so callers must handle both.
        val prefs: PrefsStore? = PrefsStore.getInstance()
        if (prefs != null) {
            return prefs.getString("token", "")
        }
        return null
    }

    fun saveToken(token: String?) {
        val prefs: PrefsStore? = PrefsStore.getInstance()
        if (prefs != null) {
            prefs.putString("token", token)
        }
    }

    fun getUid(): String? {
        val prefs: PrefsStore? = PrefsStore.getInstance()
        return prefs?.getString("uid", "")
    }

    /**
     * getIsFirst defaults to true, so it reads true on a fresh store until this method writes
     * false.
     */
    fun markFirstLaunchDone() {
        val prefs: PrefsStore? = PrefsStore.getInstance()
        if (prefs != null) {
            prefs.putBoolean("isFirst", false)
        }
    }

    /**
     * Defaults to true when the protocol key was never saved.
     */
    fun getProtocolShown(): Boolean? {
        val prefs: PrefsStore? = PrefsStore.getInstance()
        return prefs?.getBoolean("protocol", true)
    }

    fun saveProtocolShown(isShowProtocol: Boolean) {
        val prefs: PrefsStore? = PrefsStore.getInstance()
        if (prefs != null) {
            prefs.putBoolean("protocol", isShowProtocol)
        }
    }

    fun getIsAppraiser(): Boolean? {
        val prefs: PrefsStore? = PrefsStore.getInstance()
        return prefs?.getBoolean("isAppraiser", false)
    }

    fun getAppraiserToken(): String? {
        val prefs: PrefsStore? = PrefsStore.getInstance()
        return prefs?.getString("appraiser-token", "")
    }

    fun saveAppraiserToken(token: String?) {
        val prefs: PrefsStore? = PrefsStore.getInstance()
        if (prefs != null) {
            prefs.putString("appraiser-token", token)
        }
    }

    fun getIsAppraiserLogin(): Boolean? {
        val prefs: PrefsStore? = PrefsStore.getInstance()
        return prefs?.getBoolean("isAppraiserLogin", false)
    }

    fun getIsFirst(): Boolean? {
        val prefs: PrefsStore? = PrefsStore.getInstance()
        return prefs?.getBoolean("isFirst", true)
    }

    fun getMobile(): String? {
        val prefs: PrefsStore? = PrefsStore.getInstance()
        return prefs?.getString("mobile", "")
    }

    /**
     * The argument is forced non-null, so a null argument throws NullPointerException whenever a
     * PrefsStore exists.
     */
    fun saveIsAppraiser(isAppraiser: Boolean?) {
        val prefs: PrefsStore? = PrefsStore.getInstance()
        if (prefs != null) {
            prefs.putBoolean("isAppraiser", isAppraiser!!)
        }
    }

    /**
     * The same rule as saveIsAppraiser applies: a null argument throws once a PrefsStore exists.
     */
    fun saveIsAppraiserLogin(isAppraiserLogin: Boolean?) {
        val prefs: PrefsStore? = PrefsStore.getInstance()
        if (prefs != null) {
            prefs.putBoolean("isAppraiserLogin", isAppraiserLogin!!)
        }
    }

    fun saveMobile(mobile: String?) {
        val prefs: PrefsStore? = PrefsStore.getInstance()
        if (prefs != null) {
            prefs.putString("mobile", mobile)
        }
    }

    /**
     * Returns an empty string when the key is unset and null when there is no PrefsStore.
     */
    val appraiserUid: String?
        get() {
            val prefs = PrefsStore.getInstance()
            return if (prefs != null) {
                prefs.getString("appraiser-uid", "")
            } else null
        }

    fun saveAppraiserUid(appraiserUid: String?) {
        val prefs = PrefsStore.getInstance()
        if (prefs != null) {
            prefs.putString("appraiser-uid", appraiserUid)
        }
    }

    /**
     * clearUserData does not clear the device values, so they remain after it runs.
     */
    fun getDeviceToken(): String? {
        val prefs: PrefsStore? = PrefsStore.getInstance()
        return prefs?.getString("deviceToken", "")
    }

    fun saveDeviceToken(deviceToken: String?) {
        val prefs: PrefsStore? = PrefsStore.getInstance()
        if (prefs != null) {
            prefs.putString("deviceToken", deviceToken)
        }
    }

    fun getDeviceId(): String? {
        val prefs: PrefsStore? = PrefsStore.getInstance()
        return prefs?.getString("deviceId", "")
    }

    fun saveDeviceId(deviceId: String?) {
        val prefs: PrefsStore? = PrefsStore.getInstance()
        if (prefs != null) {
            prefs.putString("deviceId", deviceId)
        }
    }

    fun getQueryHistory(): String? {
        val prefs: PrefsStore? = PrefsStore.getInstance()
        return prefs?.getString("queryHistory", "")
    }

    fun saveQueryHistory(queryHistory: String?) {
        val prefs: PrefsStore? = PrefsStore.getInstance()
        if (prefs != null) {
            prefs.putString("queryHistory", queryHistory)
        }
    }

    fun saveConfigInfo(configInfo: String?) {
        // Unlike the other savers, this forces PrefsStore non-null, so it throws when no store
        // exists.
        val prefs: PrefsStore = PrefsStore.getInstance()!!
        prefs.putString("configInfo", configInfo)
    }

    fun getConfigInfo(): String? {
        val prefs: PrefsStore = PrefsStore.getInstance()!!
        return prefs.getString("configInfo", "")
    }

    fun parseConfigInfo(configInfo: String?) {
        val gson = Gson()
        // Gson returns null for a null or empty string, and in that case nothing changes.
        val model: ConfigInfoBean? = gson.fromJson(configInfo, ConfigInfoBean::class.java)
        if (model != null) {
            // A parsed model must have a non-null extendList, or the forced unwrap throws. An
            // empty list skips the loop.
            if (!model.extendList?.isEmpty()!!) {
                val extendListSize = model.extendList?.size
                // Entries are applied in list order, so a code that appears twice ends up with the
                // later value.
                for (j in 0 until extendListSize!!) {
                    val extendValue = model.extendList!![j].extendValue
                    val extendKey = model.extendList!![j].extendCode
                    // Unknown codes are ignored. Joining with an empty string turns a null value
                    // into the text null, so a null value for cosmetic_authType stores the string
                    // null. The two boolean codes use toBoolean: only a case-insensitive true
                    // gives true, 1 gives false and null throws. The two chazhuang codes go to
                    // IdentityCache instead of CosmeticConfig.
                    when (extendKey) {
                        "cosmetic_physicalBtn_status" -> CosmeticConfig.physicalBtnStatus =
                            extendValue!!.toBoolean()
                        "cosmetic_pubOnlineAuth" -> CosmeticConfig.pubOnlineAuth = "" + extendValue
                        "cosmetic_physicalAuth" -> CosmeticConfig.physicalAuth = "" + extendValue
                        "cosmetic_authType" -> CosmeticConfig.authType = "" + extendValue
                        "cosmetic_onlineBtn_status" -> CosmeticConfig.onlineBtnStatus =
                            extendValue!!.toBoolean()
                        "cosmetic_bannerImgData" -> CosmeticConfig.bannerImgData =
                            "" + extendValue
                        "cosmetic_physicalAuthOrderPay" -> CosmeticConfig.physicalAuthOrderPay =
                            "" + extendValue
                        "cosmetic_privacyAgreement" -> CosmeticConfig.privacyAgreement =
                            "" + extendValue
                        "cosmetic_appraiserPage" -> CosmeticConfig.appraiserPage = "" + extendValue
                        "chazhuang_api_url" -> IdentityCache.setApiUrl("" + extendValue)
                        "cosmetic_serviceAgreement" -> CosmeticConfig.serviceAgreement =
                            "" + extendValue
                        "chazhuang_check_batch_code_url" -> IdentityCache.setCheckBatchCodeUrl(
                            "" + extendValue)
                        "cosmetic_managerAuthList" -> CosmeticConfig.managerAuthList =
                            "" + extendValue
                    }
                }
            }
        }
    }

    companion object {
        private var instance: UserSession? = null

        /**
         * Creates the instance on the first call and returns that same object afterwards, so it
         * never yields null despite its nullable type.
         */
        @JvmStatic
        fun getInstance(): UserSession? {
            if (instance == null) {
                instance = UserSession()
            }
            return instance
        }
    }
}
