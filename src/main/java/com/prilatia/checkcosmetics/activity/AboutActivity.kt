/*
 * The layout comes from getLayoutId. initView makes the header's left button finish the screen and
 * fills the app name and the version, which is formatted from AppInfo through versionFormat.
 */
package com.prilatia.checkcosmetics.activity

import android.widget.TextView

import app.AppInfo

import com.prilatia.checkcosmetics.R
import com.prilatia.checkcosmetics.base.BaseActivity
import com.prilatia.checkcosmetics.view.HeaderView

/**
 * About the app: its name and version.
 */
class AboutActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_about

    override fun initView() {
        findViewById<HeaderView>(R.id.hvHeader).setLeftButtonClickListener { finish() }
        findViewById<TextView>(R.id.tvAboutAppName).setText(R.string.appName)
        findViewById<TextView>(R.id.tvAboutVersion).text = getString(R.string.versionFormat, AppInfo.getVersionName())
    }
}
