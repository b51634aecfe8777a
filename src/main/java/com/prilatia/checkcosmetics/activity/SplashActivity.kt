/*
 * Shows the app version, marks the first launch done, and reports device info to the init-config
 * request before moving on to HomepageActivity. Navigation happens in the request listener's
 * cancel callback, which is guarded so it acts once. Depending on a session flag, it either shows
 * the protocol dialog first or goes straight to the homepage.
 */
package com.prilatia.checkcosmetics.activity

import android.content.Intent
import android.widget.TextView

import app.AppInfo
import app.dialog.ProtocolDialog
import app.api.check.InitConfigRequest
import app.network.callback.RequestListener
import app.navigation.UserSession
import app.util.DeviceInfoReporter

import com.prilatia.checkcosmetics.R
import com.prilatia.checkcosmetics.base.BaseActivity

class SplashActivity : BaseActivity() {

    private lateinit var privacyDialog : ProtocolDialog
    /**
     * Set on the first cancel callback so any later callback does nothing.
     */
    private var privacyChecked = false
    private lateinit var versionView : TextView

    override fun getLayoutId() = R.layout.activity_splash

    override fun initView() {
        versionView = findViewById(R.id.tvAppVersion)
    }

    override fun initData() {
        versionView.text = "V${AppInfo.getVersionName()}"
        UserSession.getInstance()?.markFirstLaunchDone()
        checkAndNavigate()
    }

    /**
     * 上报设备信息，回调后：
     * - 需显示隐私协议：显示 ProtocolDialog，同意后进入 HomepageActivity 且之后不再显示
     * - 否则：直接进入 HomepageActivity
     */
    private fun checkAndNavigate() {
        val deviceInfo = DeviceInfoReporter.getInstance(this)?.buildDeviceInfo(this,"","").toString()
        val api = getRequest(InitConfigRequest::class.java)
        api?.fetchInitInfo(deviceInfo,object : RequestListener {
            override fun onStart() {}
            override fun showProgress() {}
            override fun hideProgress() {}

            override fun cancel() {
                if (privacyChecked) return
                privacyChecked = true
                // !! throws if no session instance exists.
                val showProtocol = UserSession.getInstance()?.getProtocolShown()!!
                if (showProtocol) {
                    // Builds the dialog and its listener only once, and reuses them if they
                    // already exist.
                    if (!::privacyDialog.isInitialized) {
                        privacyDialog = ProtocolDialog(this@SplashActivity)
                        privacyDialog.setListener(object : ProtocolDialog.OnAgreeListener {
                            override fun onResult(agreed: Boolean) {
                                // Only agreement opens the homepage and clears the flag, so the
                                // dialog is skipped on later launches. Declining just finishes the
                                // splash without navigating.
                                if (agreed) {
                                    startActivity(Intent(this@SplashActivity, HomepageActivity::class.java))
                                    UserSession.getInstance()?.saveProtocolShown(false)
                                }
                                finish()
                            }
                        })
                    }
                    // Avoids showing the dialog on an activity that is already finishing.
                    if (!isFinishing) {
                        privacyDialog.show()
                    }
                } else {
                    startActivity(Intent(this@SplashActivity, HomepageActivity::class.java))
                    finish()
                }
            }
        })
    }

}
