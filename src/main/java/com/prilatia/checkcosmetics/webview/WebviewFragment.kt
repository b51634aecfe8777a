/*
 * Hosts a CustomWebView that shows an authentication page and answers calls from that page's
 * JavaScript bridge. initView makes this fragment the web view's listener for received info,
 * opened URLs and schemes. initData and refreshPage pick the appraiser or public page from the
 * stored session, and any UserState event posted on EventBus reloads it. Bridge methods reply
 * through callJavascript with a JSON string, open another screen, or do nothing. EventBus
 * registration lasts from onCreate to onDestroy, which also destroys the web view.
 */
package com.prilatia.checkcosmetics.webview

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import app.AppInfo
import app.constants.CosmeticConfig
import app.mvp.ActivityStack
import app.model.UserState
import app.navigation.Navigator
import app.navigation.UserSession
import app.webview.bridge.JsBridge
import app.webview.bridge.OpenUrlListener
import app.webview.bridge.ReceiveInfoListener

import com.orhanobut.logger.Logger

import com.prilatia.checkcosmetics.R
import com.prilatia.checkcosmetics.activity.GeneralWebActivity
import com.prilatia.checkcosmetics.base.BaseFragment
import com.prilatia.checkcosmetics.webview.view.CustomWebView
import com.google.gson.JsonObject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

open class WebviewFragment: BaseFragment(), ReceiveInfoListener,
    OpenUrlListener, JsBridge {

    var webView : CustomWebView? =  null
    /**
     * The last URL passed to loadLoginPage.
     */
    private var loginPageUrl: String? = ""

    /**
     * An appraiser login loads CosmeticConfig.physicalAuth; any other login loads
     * CosmeticConfig.pubOnlineAuth.
     */
    private fun loadLoginPage(isAppraiserLogin: Boolean) {
        val url =
            if (isAppraiserLogin) {
                CosmeticConfig.physicalAuth
            } else {
                CosmeticConfig.pubOnlineAuth
            }
        loginPageUrl = url
        // A null config URL throws here through !!. If the web view is absent, nothing loads.
        webView?.loadUrlOrEmpty(url!!)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_surface
    }

    override fun initView(view: View?) {
        // When the view or the webView id is missing, webView stays null and every setup call
        // below is skipped by ?.
        webView = view?.findViewById(R.id.webView)

        webView?.setHoldActivity(activity)
        webView?.interceptBack = true
        webView?.onReceiveInfoListener = this
        webView?.onOpenUrlListener = this
        webView?.onOpenSchemeListener = this
    }

    override fun initData() {
        refreshPage()
    }

    override fun onReceivedTitle(title: String) {
    }

    override fun onReceivedIcon(icon: Bitmap) {}

    override fun onReceivedUrl(url: String) {
    }

    override fun onPageStart(url: String) {}

    override fun onPageFinish() {
        Logger.e(" onLoadFinsh ")
    }

    /**
     * The data argument is ignored. A reply is sent only when the page gives a callback name, and
     * it carries the user and appraiser credentials together with app and device identifiers as a
     * JSON string.
     */
    override fun fetchData(data: String?, callback: String?) {
        if (!TextUtils.isEmpty(callback) ) {
            val json = JsonObject()
            json.addProperty("userUid", AppInfo.getUserUid())
            json.addProperty("userToken", AppInfo.getUserToken())
            json.addProperty("appraiserUid", AppInfo.getAppraiserUid())
            json.addProperty("appraiserToken", AppInfo.getAppraiserToken())
            json.addProperty("bundle_id", AppInfo.getPackageName())
            json.addProperty("version", AppInfo.getVersionCode())
            json.addProperty("platform", "android")
            json.addProperty("device_id", AppInfo.getDeviceId())
            json.addProperty("device_token", AppInfo.getDeviceToken())
            json.addProperty("channel_key", AppInfo.getChannelKey())
            webView?.callJavascript(callback!!, json.toString())
        }
    }

    override fun shareScreenshot(data: String?, callback: String?) {}

    override fun saveData(data: String?, callback: String?) {}

    override fun updateData(data: String?, callback: String?) {}

    /**
     * Missing keys fall back to "" and false; e.g. {"url":"x","titleBar":true} opens
     * GeneralWebActivity with isHasTitleBar true and isBackEnable false. Malformed JSON or a value
     * of the wrong type is caught and printed instead of thrown.
     */
    override fun showDialog(data: String?, callback: String?) {
        if (!TextUtils.isEmpty(data)) {
            try {
                val jsonObject = JSONObject(data)
                val url = if (jsonObject.has("url")) jsonObject.getString("url") else ""
                val isHasTitleBar = if (jsonObject.has("titleBar")) jsonObject.getBoolean("titleBar") else false
                val backEnable = if (jsonObject.has("isBackEnable")) jsonObject.getBoolean("isBackEnable") else false
                val intent = Intent(activity, GeneralWebActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("isHasTitleBar", isHasTitleBar)
                intent.putExtra("isBackEnable", backEnable)
                startActivity(intent)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Opens the brand chooser only when the JSON carries a "type" string. A detached fragment
     * makes activity!! throw.
     */
    override fun closeWindow(data: String?, callback: String?) {
        if (!TextUtils.isEmpty(data)) {
            try {
                val jsonObject = JSONObject(data)
                if (jsonObject.has("type")) {
                    val type = jsonObject.getString("type")
                    Navigator.openChooseBrand(activity!!, type)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Order: the session is cleared, then the logged-out UserState is broadcast, then every
     * activity is finished, and finally login is opened. The broadcast also reaches this
     * fragment's own subscriber while it is still registered.
     */
    override fun logout(data: String?, callback: String?) {
        UserSession.getInstance()?.clearUserData()
        EventBus.getDefault().post(UserState(false, false, false))
        ActivityStack.getInstance()?.finishAllActivities()
        Navigator.openLogin(activity!!)
    }

    /**
     * Replies with the online and offline button status flags from CosmeticConfig, and only when a
     * callback name is present.
     */
    override fun scanCode(data: String?, callback: String?) {
        if (!TextUtils.isEmpty(callback)) {
            val json = JsonObject()
            json.addProperty("online", CosmeticConfig.onlineBtnStatus)
            json.addProperty("offline",CosmeticConfig.physicalBtnStatus)
            webView?.callJavascript(callback!!, json.toString())
        }
    }

    override fun shareContent(data: String?, callback: String?) {}

    override fun onUrlLoad(url: String) {}

    override fun onBackPressed() {
        handleBack(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        webView?.destroy()
        super.onDestroy()
    }

    /**
     * Delivery on the main thread is needed because the WebView may only be touched from the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginStateChangedEvent(event: UserState) {
        loadLoginPage(event.isAppraiserLogin)
    }

    override fun retryLoad() {
        webView?.reload()
    }

    override fun refreshPage() {
        // Throws through !! if UserSession has no instance or the stored flag is null.
        loadLoginPage(UserSession.getInstance()?.getIsAppraiserLogin()!!)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
