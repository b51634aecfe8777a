/*
 * Robolectric checks of the person-centre tab of the home screen: mobile masking, the banner pager
 * and its switching timer, the appraiser login entry, the entries to other screens, and logout.
 * personTab taps the third tab and waits for the fragment tagged "2" to have a view. Every test
 * logs in through Host first, because the tab shows the logged-in user. Events turns each
 * UserState posted on EventBus into one string, so a logout's posts can be compared as a list.
 */
package com.prilatia.checkcosmetics

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.constants.CosmeticConfig
import app.dialog.ConfirmDialog
import app.model.UserState
import app.navigation.UserSession
import com.prilatia.checkcosmetics.activity.*
import com.prilatia.checkcosmetics.fragment.PersonCenterFragment
import kotlinx.android.synthetic.main.activity_login.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.util.TimerTask

@RunWith(RobolectricTestRunner::class)
class PersonCenterTest {
    class Events {
        val got = mutableListOf<String>()
        /**
         * One string per post, in the order "isLogin isAppraiser isAppraiserLogin".
         */
        @Subscribe fun on(s: UserState) { got += "${s.isLogin} ${s.isAppraiser} ${s.isAppraiserLogin}" }
    }

    private lateinit var home: HomepageActivity

    @Before
    fun setUp() {
        Host.newProcess()
        home = Host.launchHome()
    }

    /** Taps the person tab of a home screen and returns the person centre's view. */
    private fun personTab(home: HomepageActivity): View {
        // Tab index 2 is the person tab, and its fragment is added under the tag "2".
        home.getTabHost()!!.tabWidget.getChildAt(2).performClick()
        val fm = home.supportFragmentManager
        assertTrue(Host.idleUntil { fm.findFragmentByTag("2")?.view != null })
        return fm.findFragmentByTag("2")!!.requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsMaskedMobileAndSwitchingBanners() {
        Host.login("13812345678")
        val v = personTab(home)
        // An 11-digit mobile keeps its first three and last four digits, with four stars in
        // between.
        assertEquals("138****5678", v.text(R.id.tvUserMobile))
        assertFalse(v.findViewById<View>(R.id.llAppraiserLogin).isShown)
        assertTrue(v.findViewById<View>(R.id.rlBannerContainer).isShown)
        val pager = v.findViewById<ViewPager>(R.id.vpBanner)
        val dots = v.findViewById<ViewGroup>(R.id.siBanner)
        assertEquals(2, pager.adapter!!.count)
        assertEquals(2, dots.childCount)
        assertTrue(dots.getChildAt(0).isSelected)
        // Waiting 3500 ms leaves room for the 3 s switch interval.
        assertTrue("switch after 3 s", Host.idleUntil(3500) { pager.currentItem == 1 })
        assertTrue(dots.getChildAt(1).isSelected && !dots.getChildAt(0).isSelected)

        // leaving the tab stops the switching; closing the screen ends the timer
        home.getTabHost()!!.currentTab = 0
        // The condition is never true, so this only runs the loop for 3500 ms. The pager staying
        // on 1 proves the switching stopped.
        Host.idleUntil(3500) { false }
        assertEquals(1, pager.currentItem)
        val screen = Robolectric.buildActivity(HomepageActivity::class.java).setup()
        personTab(screen.get())
        val person = screen.get().supportFragmentManager.findFragmentByTag("2") as PersonCenterFragment
        screen.pause().stop().destroy()
        // java.util.Timer refuses new tasks with IllegalStateException once cancelled, so this
        // proves destroying the screen cancelled the fragment's timer.
        assertTrue(runCatching { person.timer.schedule(object : TimerTask() { override fun run() {} }, 1000) }
            .exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun appraiserEntryShowsUntilAppraiserLogsIn() {
        Host.login("13900000000") // the backend's appraiser
        val entry = personTab(home).findViewById<View>(R.id.llAppraiserLogin)
        assertTrue(entry.isShown)
        entry.performClick()
        val login = Host.follow<LoginActivity>()
        login.cetMobile.setText("appraiser01")
        Host.waitPastDoubleTap() // Host.login tapped tvLogin
        login.tvLogin.performClick()
        assertTrue(Host.idleUntil { login.isFinishing })
        // A new home screen is started to read the tab after the appraiser login has finished.
        val again = personTab(Host.start(HomepageActivity::class.java))
        assertFalse(again.findViewById<View>(R.id.llAppraiserLogin).isShown)
    }

    @Test
    fun noBannersHideTheBannerArea() {
        Host.login()
        UserSession.getInstance()!!.saveMobile("1380000")
        // Both an empty string and an empty JSON array must count as having no banners.
        for (banners in listOf("", "[]")) {
            CosmeticConfig.bannerImgData = banners
            val screen = Host.start(HomepageActivity::class.java)
            val v = personTab(screen)
            assertFalse(banners, v.findViewById<View>(R.id.rlBannerContainer).isShown)
            if (banners.isEmpty()) assertNull("no switching without banners",
                (screen.supportFragmentManager.findFragmentByTag("2") as PersonCenterFragment).pageTimerTask)
            // A 7-digit mobile is too short to mask and is shown as it is.
            assertFalse("short mobile not masked", v.text(R.id.tvUserMobile).contains("*"))
        }
    }

    @Test
    fun entriesOpenProductsAppraisersAndAbout() {
        Host.login()
        val v = personTab(home)
        // Clicks the entry and returns the intent of the activity that the click started.
        fun tap(id: Int): Intent = v.findViewById<View>(id).performClick().let { Host.nextStarted()!! }
        assertEquals(ManagerMyProductActivity::class.java.name, tap(R.id.tvManageProducts).component!!.className)
        val web = tap(R.id.tvManageAppraisal)
        assertEquals(GeneralWebActivity::class.java.name, web.component!!.className)
        assertEquals(CosmeticConfig.managerAuthList, web.getStringExtra("url"))
        assertTrue(CosmeticConfig.managerAuthList.endsWith("/h5/managerAuthList"))
        // Starting the intent shows the About screen with the app name and its version text.
        val about = Host.start<Activity>(tap(R.id.tvAboutUs))
        assertTrue(about is AboutActivity)
        assertTrue(Host.texts(about.window.decorView).containsAll(listOf("查妆", "V1.0.5")))
    }

    @Test
    fun exitLoginAsksThenLogsOut() {
        Host.login()
        val events = Events().also { EventBus.getDefault().register(it) }
        val exit = personTab(home).findViewById<View>(R.id.tvExitLogin)
        exit.performClick()
        var dialog = Host.shownDialog() as ConfirmDialog
        assertTrue(Host.texts(dialog.window!!.decorView).contains(home.getString(R.string.exit)))
        // btn_1 dismisses the dialog and leaves the session logged in.
        dialog.findViewById<View>(R.id.btn_1).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(UserSession.getInstance()!!.isLoggedIn!!)

        // Without this wait, a second tap this soon would be ignored as a double click.
        Host.waitPastDoubleTap()
        exit.performClick()
        dialog = Host.shownDialog() as ConfirmDialog
        // btn_2 confirms the logout, which triggers every check below.
        dialog.findViewById<View>(R.id.btn_2).performClick()
        assertFalse(dialog.isShowing)
        val session = UserSession.getInstance()!!
        assertEquals(listOf("", "", ""), listOf(session.getUid(), session.getToken(), session.getMobile()))
        assertEquals(LoginActivity::class.java.name, Host.nextStarted()!!.component!!.className)
        // Exactly one UserState is posted, with all three flags false.
        assertEquals(listOf("false false false"), events.got)
        // The last JPush log shows the alias being cleared to an empty value.
        assertEquals("setAlias sequence=2 alias=", ShadowLog.getLogsForTag("JPush").last().msg)
        // The home screen also returns to its first tab after logout.
        assertTrue(Host.idleUntil { home.getTabHost()!!.currentTab == 0 })
    }
}
