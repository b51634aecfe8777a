/*
 * Checks the home screen: its three tabs, how the person tab depends on login and on posted
 * UserState events, and the back-press exit. Each test starts from a fresh process, and launchHome
 * takes it past the privacy dialog to the home screen.
 */
package com.prilatia.checkcosmetics

import app.model.UserState
import app.mvp.ActivityStack
import com.prilatia.checkcosmetics.activity.LoginActivity
import com.prilatia.checkcosmetics.fragment.CheckCosmeticsFragment
import com.prilatia.checkcosmetics.fragment.PersonCenterFragment
import com.prilatia.checkcosmetics.webview.WebviewFragment
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Before
    fun setUp() = Host.newProcess()

    @Test
    fun homeHasThreeTabsAndThePersonTabAsksForLoginWhileLoggedOut() {
        val home = Host.launchHome()
        val tabs = home.getTabHost()!!.tabWidget
        // Each tab view shows exactly one text, so single() also fails if a tab shows none or two.
        assertEquals(listOf("鉴定", "查批号", "我的"), (0 until tabs.tabCount).map { Host.texts(tabs.getChildTabViewAt(it)).single() })
        // Each tab's fragment is tagged with its index as a string.
        assertTrue(home.supportFragmentManager.findFragmentByTag("0") is WebviewFragment)
        tabs.getChildTabViewAt(1).performClick()
        Host.idleFor(50)
        assertTrue(home.supportFragmentManager.findFragmentByTag("1") is CheckCosmeticsFragment)

        tabs.getChildTabViewAt(2).performClick()
        // While logged out, the third tab opens the login screen instead and the selection stays
        // on tab 1, the tab last chosen.
        assertEquals(LoginActivity::class.java.name, Host.nextStarted()!!.component!!.className)
        assertEquals(1, home.getTabHost()!!.currentTab)
    }

    @Test
    fun aLoggedInUserReachesThePersonTabAndALogoutReturnsToTheFirst() {
        val home = Host.launchHome()
        Host.login()
        home.getTabHost()!!.tabWidget.getChildTabViewAt(2).performClick()
        Host.idleFor(50)
        assertEquals(2, home.getTabHost()!!.currentTab)
        assertTrue(home.supportFragmentManager.findFragmentByTag("2") is PersonCenterFragment)

        // A UserState that is still logged in leaves the tab alone. A logged-out one switches back
        // to tab 0.
        EventBus.getDefault().post(UserState(true, false, false))
        assertEquals(2, home.getTabHost()!!.currentTab)
        EventBus.getDefault().post(UserState(false, false, false))
        assertEquals(0, home.getTabHost()!!.currentTab)
    }

    @Test
    fun backTwiceWithinTwoSecondsExitsTheApp() {
        val home = Host.launchHome()
        home.onBackPressed()
        // 2.1 s of real time puts the next press outside the two-second window, so it counts as a
        // first press again and does not finish.
        Thread.sleep(2100)
        home.onBackPressed()
        assertFalse(home.isFinishing)

        // exitApp ends the process; here the exit is refused so that the test run goes on
        val manager = System.getSecurityManager()
        // Throwing from checkExit stops System.exit. The empty checkPermission lets every other
        // check pass, including setting the old manager back in the finally block.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
            override fun checkPermission(perm: Permission) {}
        })
        try {
            home.onBackPressed()
        } finally {
            System.setSecurityManager(manager)
        }
        // By the time exit was tried, the home screen was finishing and the activity stack had
        // been emptied.
        assertTrue(home.isFinishing)
        assertFalse(ActivityStack.getInstance()!!.hasActivities())
    }
}
