/*
 * Reads one value from the app's manifest meta-data bundle and returns it as a string. It returns
 * the empty string when the package manager, the application info or the bundle is missing, or
 * when the package lookup fails.
 */
package app.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

object AppMetaData {
    fun getMetaData(context: Context, metaDataKey: String?): String {
        var applicationInfo: ApplicationInfo? = null
        try {
            val packageManager: PackageManager? = context.packageManager
            if (packageManager != null) {
                applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA
                )
            }
            if (applicationInfo != null) {
                if (applicationInfo!!.metaData != null) {
                    val metaData: Any? = applicationInfo!!.metaData[metaDataKey]
                    // A key that is not in the bundle gives null, and Kotlin's null.toString()
                    // returns the text "null", not the empty string.
                    return metaData.toString()
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return ""
    }
}
