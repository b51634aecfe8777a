package com.prilatia.checkcosmetics

import android.app.Application

import app.AppInfo

/**
 * The application named in the manifest: it hands the process-wide context to AppInfo.
 */
class CheckCosmeticsApp : Application() {

    override fun onCreate() {
        super.onCreate()
        AppInfo.appContext = this
        AppInfo.init()
    }
}
