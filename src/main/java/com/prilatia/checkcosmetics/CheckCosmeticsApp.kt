/*
 * Runs once per process before any activity starts, so AppInfo has its context before init is
 * called and before screens read it. The Logger adapter is also added once, here.
 */
package com.prilatia.checkcosmetics

import android.app.Application

import app.AppInfo
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger

/**
 * The application named in the manifest: it hands the process-wide context to AppInfo and sends
 * the app's Logger calls to the Android log.
 */
class CheckCosmeticsApp : Application() {

    override fun onCreate() {
        super.onCreate()
        AppInfo.appContext = this
        AppInfo.init()
        Logger.addLogAdapter(AndroidLogAdapter())
    }
}
