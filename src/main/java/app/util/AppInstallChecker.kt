/*
 * Both public checks share isInstalled and pass it a fixed package name for the target app.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * Tells whether the apps that sharing and paying hand over to are installed.
 */
object AppInstallChecker {

    fun isWechatInstalled(context: Context) = isInstalled(context, "com.tencent.mm")

    fun isSinaInstalled(context: Context) = isInstalled(context, "com.sina.weibo")

    private fun isInstalled(context: Context, packageName: String): Boolean {
        // getPackageInfo throws NameNotFoundException for a package the device lacks, so reaching
        // the next line means the app is installed. No other exception is caught here.
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
