/*
 * Gives static access to app-wide values: the package name, version code and version name, the
 * channel meta-data values, and the session's device ID and user and appraiser tokens. Package,
 * version and channel values are read lazily through appContext and cached in private fields.
 * Session values are fetched from UserSession again on every call. appContext must be set before
 * any lazily read getter runs, because each one dereferences it with !!. The init, reset and
 * destroy hooks have empty bodies.
 */
package app

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import app.navigation.UserSession
import app.util.AppMetaData

object AppInfo {

    @JvmField
    var appContext: Context? = null
    private var channelKey: String? = null
    private var channelName: String? = null
    private var deviceId: String = ""
    private var packageName: String = ""
    private var deviceToken: String = ""
    private var versionName: String? = null
    private var versionCode: Int = 0
    private var isDebug = false

    @JvmStatic
    fun init() {
    }

    @JvmStatic
    fun getDeviceId(): String {
        // Re-read on each call; when UserSession.getInstance() returns null, the safe call yields
        // null and toString() turns it into the text "null".
        deviceId = UserSession.getInstance()?.getDeviceId().toString()
        return deviceId
    }

    @JvmStatic
    fun getPackageName(): String {
        // The empty default triggers the lookup, and the value is cached after the first non-empty
        // read.
        if (TextUtils.isEmpty(packageName)) {
            packageName = appContext!!.applicationInfo.packageName
        }
        return packageName
    }

    @JvmStatic
    fun getVersionCode(): Int {
        // Zero means "not yet read", so a failed lookup leaves 0, returns it, and is retried on
        // the next call.
        if (versionCode == 0) {
            try {
                versionCode = appContext!!.packageManager.getPackageInfo(getPackageName(), 0).versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        return versionCode
    }

    fun getAppraiserToken(): String {
        // Concatenating with "" turns a null result into the text "null" rather than returning
        // null; the other session getters below do the same.
        return UserSession.getInstance()?.getAppraiserToken() + ""
    }

    fun getAppraiserUid(): String {
        return UserSession.getInstance()?.appraiserUid + ""
    }

    fun getChannelKey(): String? {
        // Re-queried on every call while the meta-data value is null or empty, because only a
        // non-empty value stops the lookup.
        if (TextUtils.isEmpty(channelKey)) {
            channelKey = AppMetaData.getMetaData(appContext!!, "CHANNEL_KEY")
        }
        return channelKey
    }

    fun getChannelName(): String? {
        if (TextUtils.isEmpty(channelName)) {
            channelName = AppMetaData.getMetaData(appContext!!, "CHANNEL_NAME")
        }
        return channelName
    }

    fun getDeviceToken(): String {
        deviceToken = UserSession.getInstance()?.getDeviceToken() + ""
        return deviceToken
    }

    fun getUserToken(): String {
        return UserSession.getInstance()?.getToken() + ""
    }

    fun getUserUid(): String {
        return UserSession.getInstance()?.getUid() + ""
    }

    fun getVersionName(): String? {
        if (TextUtils.isEmpty(versionName)) {
            try {
                val pinfo = appContext!!.packageManager.getPackageInfo(getPackageName(),
                        0)
                versionName = pinfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        return versionName
    }

    fun isDebug(): Boolean {
        return isDebug
    }

    fun setDebug(debug: Boolean) {
        isDebug = debug
    }

    @JvmStatic
    fun reset() {
    }

    @JvmStatic
    fun destroy() {
    }

}
