/*
 * Robolectric tests of GeneralWebActivity, which loads a URL in a WebView and answers the page's
 * bridge calls by evaluating a JavaScript callback or by starting another screen. They also cover
 * the home tab, whose page follows login and logout. Every test starts from Host.newProcess() and
 * a launched HomepageActivity. web() first drains the intents already started, so that each later
 * Host.nextStarted() sees only what the page itself started. WeChat sharing and payment depend on
 * whether a com.tencent.mm package is installed: without one, both show the install prompt toast.
 */
package com.prilatia.checkcosmetics

import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import app.constants.CosmeticConfig
import app.dialog.ShareBoardDialog
import app.navigation.UserSession
import com.prilatia.checkcosmetics.activity.*
import com.prilatia.checkcosmetics.bean.WXPayBean
import com.prilatia.checkcosmetics.webview.WebviewFragment
import com.prilatia.checkcosmetics.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebPagesTest {
    private lateinit var home: HomepageActivity

    @Before
    fun setUp() {
        Host.newProcess()
        home = Host.launchHome()
    }

    @Test
    fun webPageLoadsItsUrlAndAnswersFetchDataAndScanCode() {
        Host.login()
        val page = web()
        // With a logged-in user the page loads exactly the url extra passed by web(), and its
        // header is hidden, unlike the page opened below with titleBar true.
        assertEquals(CosmeticConfig.physicalAuthOrderPay, shadowOf(view(page)).lastLoadedUrl)
        assertEquals(View.GONE, page.findViewById<View>(R.id.hvHeader).visibility)

        // A null data argument is accepted as long as a callback name is given; the answer arrives
        // later through evaluated script, which is why answer() polls for it.
        page.fetchData(null, "onUser")
        val user = answer(page, "onUser")
        val s = UserSession.getInstance()!!
        assertNotEquals("", s.getUid())
        // The two lists are compared position by position: each expected value must be the field
        // that the callback JSON holds under the key at the same index.
        assertEquals(listOf(s.getUid(), s.getToken(), "com.prilatia.checkcosmetics", 6, "android",
                s.getDeviceId(), s.getDeviceToken(), "cc_mi_channel"),
                listOf("userUid", "userToken", "bundle_id", "version", "platform", "device_id",
                        "device_token", "channel_key").map { user.get(it) })

        CosmeticConfig.physicalBtnStatus = false // the stand-in's config turns both on
        // With only physicalBtnStatus turned off, the callback must report online true and offline
        // false, so each flag is reported on its own.
        page.scanCode(null, "onScan")
        val scan = answer(page, "onScan")
        assertEquals(true to false, scan.getBoolean("online") to scan.getBoolean("offline"))
    }

    @Test
    fun navigationCallsOpenTheirScreensAndIgnoreMissingData() {
        val page = web()
        // Navigation calls need their JSON data and answer calls need a callback name; each call
        // here lacks the one it needs, so after 100 ms nothing may be started and no script may
        // have run.
        page.closeWindow(null, "cb")
        page.showDialog("", "cb")
        page.saveData("{}", "cb")
        page.fetchData("{}", null)
        page.scanCode("{}", "")
        Host.idleFor(100)
        assertNull(Host.nextStarted())
        assertNull(shadowOf(view(page)).lastEvaluatedJavascript)

        // Once data is present a null callback is fine: type online opens brand choice, marked as
        // coming from identification.
        page.closeWindow("""{"type":"online"}""", null)
        val brands = started(ChooseBrandActivity::class.java)
        assertTrue(brands.getBooleanExtra("isFromIdentification", false))
        assertEquals("online", brands.getStringExtra("type"))

        val url = CosmeticConfig.pubOnlineAuth
        // The JSON flags travel as intent extras; the started intent is then launched by hand to
        // check that the new page loads the url and shows its header.
        page.showDialog("""{"url":"$url","titleBar":true,"isBackEnable":true}""", null)
        val dialogIntent = started(GeneralWebActivity::class.java)
        assertTrue(dialogIntent.getBooleanExtra("isBackEnable", false))
        val dialog = Host.start<GeneralWebActivity>(dialogIntent)
        assertEquals(url, shadowOf(view(dialog)).lastLoadedUrl)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.hvHeader).visibility)

        // An orderId is enough for saveData to open the payment result as a success.
        page.saveData("""{"orderId":"202612150001"}""", null)
        val result = started(PayResultActivity::class.java)
        assertEquals("202612150001", result.getStringExtra("orderId"))
        assertTrue(result.getBooleanExtra("payResult", false))
    }

    @Test
    fun homePageFollowsLoginStateAndLogoutEndsTheSession() {
        // The first home tab is found by the fragment tag "0"; before any login it shows the
        // public online-auth page.
        val tab = home.supportFragmentManager.findFragmentByTag("0") as WebviewFragment
        val tabUrl = { shadowOf(tab.webView).lastLoadedUrl }
        assertEquals(CosmeticConfig.pubOnlineAuth, tabUrl())

        Host.login("13900000000") // a user who is an appraiser, then the appraiser password
        Host.waitPastDoubleTap() // Host.login tapped tvLogin
        val login = Host.start(LoginActivity::class.java)
        // Only this second login, on the login screen, must switch the home tab to the
        // physicalAuth page.
        login.findViewById<EditText>(R.id.cetMobile).setText("appraiser01")
        login.findViewById<View>(R.id.tvLogin).performClick()
        assertTrue(Host.idleUntil { tabUrl() == CosmeticConfig.physicalAuth })

        val page = web()
        // Logout with null arguments must still clear the uid and the appraiser flag, reload the
        // public page, finish both open screens and open the login screen.
        tab.logout(null, null)
        Host.idleFor(100)
        assertEquals(CosmeticConfig.pubOnlineAuth, tabUrl())
        assertEquals("", UserSession.getInstance()!!.getUid())
        assertFalse(UserSession.getInstance()!!.getIsAppraiserLogin()!!)
        assertTrue(home.isFinishing && page.isFinishing)
        started(LoginActivity::class.java)
    }

    @Test
    fun shareScreenshotWithoutWechatPromptsToInstallIt() {
        val page = web()
        // No com.tencent.mm package is installed here, so picking WeChat on the share board must
        // close the board and toast the install prompt.
        page.shareScreenshot(null, null)
        val board = Host.shownDialog() as ShareBoardDialog
        board.findViewById<View>(R.id.itemWechat).performClick()
        assertTrue(Host.idleUntil { toast() == page.getString(R.string.wxInstallPrompt) })
        assertFalse(board.isShowing)
    }

    @Test
    fun fileChooserAsksForPermissions() {
        val page = web()
        val picked = mutableListOf<Array<Uri>?>()
        val toasts = ShadowToast.shownToastCount()
        // Without storage and camera permissions, the callback is still answered once, with null,
        // and a refusal toast is shown, but no chooser is started.
        page.onShowFileChooser(null, ValueCallback { picked += it }, arrayOf("image/*"))
        Host.idleFor(100)
        assertEquals(listOf<Array<Uri>?>(null), picked)
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertEquals(page.getString(R.string.permission_not_granted_prompt), ShadowToast.getTextOfLatestToast())
        assertNull(Host.nextStarted())

        // Once both permissions are granted, exactly one ACTION_CHOOSER intent is started.
        shadowOf(Host.app).grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA)
        page.onShowFileChooser(null, ValueCallback { picked += it }, arrayOf("image/*"))
        val chooser = Host.nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertNull(Host.nextStarted())
        // cancelled without a pick or a picture: the page gets nothing
        shadowOf(page).receiveResult(chooser, Activity.RESULT_CANCELED, null)
        // The cancelled result reaches the second callback as null, giving two nulls in total.
        assertEquals(listOf<Array<Uri>?>(null, null), picked)
    }

    @Test
    fun wechatPayNeedsWechatAndFollowsThePayResponse() {
        val page = web()
        val pay = """{"orderId":"202612150002","payParams":{"appid":"wxa","partnerid":"p",
            "prepayid":"wx202","sign":"s","timestamp":"1","noncestr":"n","package":"Sign=WXPay"}}"""
        // Before any WeChat package exists, updateData with payParams only shows the install
        // prompt.
        page.updateData(pay, null)
        assertTrue(Host.idleUntil { toast() == page.getString(R.string.wxInstallPrompt) })

        // A package under WeChat's package name is enough for the page to go on to the pay
        // request; the outcome is then fed in through payResponse().
        shadowOf(Host.app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature("00")) // not WeChat's own, so nothing is paid
        })
        page.updateData(pay, null)
        // An errCode of 0 opens a successful result and leaves the page open.
        payResponse(0)
        val paid = started(PayResultActivity::class.java)
        assertEquals("202612150002", paid.getStringExtra("orderId"))
        assertTrue(paid.getBooleanExtra("payResult", false))
        assertFalse(page.isFinishing)

        // Any other code, -1 here, opens a failed result that carries the WXPayBean with its
        // prepay id, and the page finishes.
        payResponse(-1)
        val failed = started(PayResultActivity::class.java)
        assertEquals("202612150002", failed.getStringExtra("orderId"))
        assertFalse(failed.getBooleanExtra("payResult", true))
        assertEquals("wx202", (failed.getSerializableExtra("wxPayBean") as WXPayBean).prepayId)
        assertTrue(page.isFinishing)
    }

    private fun web(): GeneralWebActivity {
        // This drains the intents started by setUp or Host.login, so the first nextStarted() after
        // this call belongs to the page.
        while (Host.nextStarted() != null) Unit
        return Host.start(GeneralWebActivity::class.java,
                Intent().putExtra("url", CosmeticConfig.physicalAuthOrderPay))
    }

    private fun view(page: GeneralWebActivity) = page.findViewById<WebView>(R.id.webview)

    private fun answer(page: GeneralWebActivity, callback: String): JSONObject {
        val js = { shadowOf(view(page)).lastEvaluatedJavascript ?: "" }
        // Waits until the last evaluated script is a call to callback, then keeps what lies
        // between "callback(" and the final ")". For example, onUser({"a":1}) gives {"a":1}.
        assertTrue(Host.idleUntil { js().startsWith("$callback(") })
        return JSONObject(js().removePrefix("$callback(").removeSuffix(")"))
    }

    private fun started(screen: Class<*>): Intent {
        var intent: Intent? = null
        // Keeps the first started intent seen; if none arrives while idling, the assert fails.
        assertTrue(Host.idleUntil { intent = Host.nextStarted(); intent != null })
        assertEquals(screen.name, intent!!.component?.className)
        return intent!!
    }

    /**
     * Starts WXPayEntryActivity and hands it a PayResp with the given errCode, as WeChat's answer
     * would arrive.
     */
    private fun payResponse(code: Int) =
            Host.start(WXPayEntryActivity::class.java).onResp(PayResp().apply { errCode = code })

    /**
     * Prefers the text of a TextView with id R.id.toast inside the toast's view, and falls back to
     * ShadowToast's text when there is no such view.
     */
    private fun toast(): String? = ShadowToast.getLatestToast()?.let {
        it.view?.findViewById<TextView>(R.id.toast)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
    }
}
