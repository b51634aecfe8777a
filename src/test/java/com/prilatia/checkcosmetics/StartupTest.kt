/*
 * Robolectric tests of what happens at startup: the launcher activity comes up, the protocol
 * dialog appears, and agreeing or declining it decides what opens next. Every test begins from
 * Host.newProcess(). launch() resolves the launcher activity through the package manager rather
 * than naming a class, so the manifest's launcher entry is what gets exercised. The config
 * assertions read the values that the startup config request left in IdentityCache, CosmeticConfig
 * and UserSession by the time the dialog shows. The last test calls parseConfigInfo directly to
 * check how single extendCodes change that state.
 */
package com.prilatia.checkcosmetics

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.constants.CosmeticConfig
import app.navigation.UserSession
import app.network.IdentityCache
import app.util.AppMetaData
import com.prilatia.checkcosmetics.activity.HomepageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartupTest {

    private val session get() = UserSession.getInstance()!!

    @Before
    fun setUp() = Host.newProcess()

    private fun launch(): Activity =
        Host.start(Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)!!)

    @Test
    fun firstLaunchFetchesTheConfigAndOpensHomeOnceTheProtocolIsAgreed() {
        val splash = launch()
        assertEquals("V1.0.5", splash.findViewById<TextView>(R.id.tvAppVersion).text.toString())
        // The config checks below only hold once this dialog is up, which is why the test waits
        // for it before reading any config value.
        assertTrue(Host.idleUntil { Host.shownDialog() != null })

        // the config came encrypted from the config server and was decrypted and parsed
        val server = AppMetaData.getMetaData(Host.app, "configAppUrl")
        assertEquals(server, IdentityCache.getApiUrl())
        assertEquals(server, IdentityCache.getCheckBatchCodeUrl())
        assertTrue(CosmeticConfig.onlineBtnStatus && CosmeticConfig.physicalBtnStatus)
        assertEquals(server + "h5/privacyAgreement", CosmeticConfig.privacyAgreement)
        assertFalse(session.getDeviceId()!!.isEmpty() || session.getDeviceToken()!!.isEmpty())

        Host.shownDialog()!!.findViewById<View>(R.id.tvAgree).performClick()
        assertEquals(HomepageActivity::class.java.name, Host.nextStarted()!!.component!!.className)
        assertTrue(splash.isFinishing)
        // A false flag is what lets a later launch skip the dialog, as the second test shows by
        // saving false and then expecting Home without any dialog.
        assertFalse(session.getProtocolShown()!!)
    }

    @Test
    fun decliningTheProtocolClosesTheAppAndALaterLaunchSkipsIt() {
        val splash = launch()
        Host.idleUntil { Host.shownDialog() != null }
        Host.shownDialog()!!.findViewById<View>(R.id.tvDisagree).performClick()
        assertTrue(splash.isFinishing)
        // Declining starts no other screen; it only finishes the splash.
        assertNull(Host.nextStarted())

        // This saves the same flag that agreeing leaves behind, so the relaunch must go straight
        // to HomepageActivity without a dialog.
        session.saveProtocolShown(false)
        launch()
        assertTrue(Host.idleUntil { Host.nextStarted()?.component?.className == HomepageActivity::class.java.name })
        assertNull(Host.shownDialog())
    }

    @Test
    fun theConfigSetsOnlyTheValuesItCarries() {
        session.parseConfigInfo("""{"extendList":[{"extendCode":"cosmetic_onlineBtn_status","extendValue":"TRUE"},
            {"extendCode":"cosmetic_physicalBtn_status","extendValue":"yes"},{"extendCode":"unknown","extendValue":"x"}]}""")
        assertTrue(CosmeticConfig.onlineBtnStatus)
        // "TRUE" turns its flag on but "yes" leaves this one off, so only a case-insensitive
        // "true" counts; the unknown extendCode changes nothing.
        assertFalse(CosmeticConfig.physicalBtnStatus)
        // This config carried no batch-code URL, so that value stays unset; the second config then
        // sets both URLs from their own codes.
        assertNull(IdentityCache.getCheckBatchCodeUrl())

        session.parseConfigInfo("""{"extendList":[{"extendCode":"chazhuang_api_url","extendValue":"http://a/"},
            {"extendCode":"chazhuang_check_batch_code_url","extendValue":"http://b/"}]}""")
        assertEquals("http://a/", IdentityCache.getApiUrl())
        assertEquals("http://b/", IdentityCache.getCheckBatchCodeUrl())
    }
}
