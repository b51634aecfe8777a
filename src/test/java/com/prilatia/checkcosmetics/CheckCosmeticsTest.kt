/*
 * Robolectric tests for the batch-code check tab on home. Each test starts a fresh process,
 * switches to tab 1, chooses a brand and submits batch codes. It then checks the dialogs shown,
 * the rows of the history list and the history saved in UserSession. dates recomputes the expected
 * manufacture and expiry dates from the current year, so the expectations follow the calendar.
 */
package com.prilatia.checkcosmetics

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import app.dialog.NotFoundDialog
import app.dialog.QueryResultDialog
import app.dialog.UseHelpDialog
import app.navigation.UserSession
import com.prilatia.checkcosmetics.activity.AddOrEditProductActivity
import com.prilatia.checkcosmetics.activity.ChooseBrandActivity
import com.prilatia.checkcosmetics.activity.HomepageActivity
import com.prilatia.checkcosmetics.activity.LoginActivity
import com.prilatia.checkcosmetics.fragment.CheckCosmeticsFragment
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

/** The batch-code check tab. */
@RunWith(RobolectricTestRunner::class)
class CheckCosmeticsTest {

    @Before
    fun setUp() = Host.newProcess()

    private fun tab(home: HomepageActivity): CheckCosmeticsFragment {
        home.getTabHost()!!.currentTab = 1
        Host.idleFor(50)
        return home.supportFragmentManager.findFragmentByTag("1") as CheckCosmeticsFragment
    }

    /** The history rows, each scrolled into view. */
    private fun history(f: CheckCosmeticsFragment): List<String> = f.historyRecycler!!.let { rv ->
        (0 until rv.adapter!!.itemCount).map {
            // Only rows near the screen have holders, so each row is scrolled into view and laid
            // out before its texts are read.
            rv.scrollToPosition(it)
            Host.idleFor(50)
            Host.texts(rv.findViewHolderForAdapterPosition(it)!!.itemView).joinToString()
        }
    }

    /** Manufacture and expiry by the backend's rule, from today's date. */
    private fun dates(code: String, months: Long): List<String> {
        val now = LocalDate.now().year
        // The year is the latest one up to now whose last digit is the code's first character, and
        // the letter gives the month, with A as 1. If the current year ends in 5, digit 3 goes
        // back 2 years and digit 7 goes back 8, since floorMod keeps the step between 0 and 9.
        // Letter C gives month 3, day 1.
        val made = LocalDate.of(now - Math.floorMod(now - (code[0] - '0'), 10), code[1] - 'A' + 1, 1)
        return listOf(made.toString(), made.plusMonths(months).toString())
    }

    private fun check(f: CheckCosmeticsFragment, code: String) {
        f.batchEditText!!.setText(code)
        Host.waitPastDoubleTap()
        f.checkView!!.performClick()
    }

    /** Taps the brand field and answers the picker as ChooseBrandActivity would. */
    private fun pick(home: HomepageActivity, f: CheckCosmeticsFragment, id: Int, name: String) {
        f.brandEditText!!.performClick()
        val data = Intent().putExtra("brand_id", id).putExtra("name_en", name).putExtra("logo_url", "")
        // The result reaches home as if the picker activity had returned it; the started intent is
        // only consumed, never run.
        shadowOf(home).receiveResult(Host.nextStarted()!!, Activity.RESULT_OK, data)
        Host.idleFor(50)
    }

    @Test
    fun pickBrandCheckCodeShowResultKeepHistoryOpenProduct() {
        val home = Host.launchHome()
        Host.login("13700000401")
        val f = tab(home)
        f.brandEditText!!.performClick()
        val pick = Host.nextStarted()!!
        assertEquals(ChooseBrandActivity::class.java.name, pick.component!!.className)
        val choose = Host.start<ChooseBrandActivity>(pick)
        val rv = choose.findViewById<RecyclerView>(R.id.rvBrand)
        // Waits for the brand list to load; if the label appears on more than one row, the last
        // matching row is clicked.
        assertTrue(Host.idleUntil { (0 until rv.childCount).any { Host.texts(rv.getChildAt(it)) == listOf("Aurelle/奥瑞尔") } })
        (0 until rv.childCount).map { rv.getChildAt(it) }.last { "Aurelle/奥瑞尔" in Host.texts(it) }.performClick()
        assertTrue(choose.isFinishing)
        shadowOf(home).receiveResult(pick, shadowOf(choose).resultCode, shadowOf(choose).resultIntent)
        Host.idleFor(50)
        assertEquals("Aurelle", f.brandEditText!!.text.toString())
        // Check stays disabled until a batch code is entered.
        assertFalse(f.checkView!!.isEnabled)

        f.batchEditText!!.setText("3C7788")
        assertTrue(f.checkView!!.isEnabled)
        f.checkView!!.performClick()
        // This same dialog object is the loading indicator, and it closes once the result dialog
        // appears.
        val loading = Host.shownDialog()
        assertTrue(loading is NotFoundDialog)
        assertTrue(Host.idleUntil { Host.shownDialog() is QueryResultDialog })
        assertFalse(loading!!.isShowing)
        val (made, expiry) = dates("3C", 36)
        val shown = Host.texts(Host.shownDialog()!!.window!!.decorView)
        for (s in listOf("品牌：Aurelle", "批号：3C7788", "生产日期：$made", "过期日期：$expiry")) assertTrue(s, s in shown)

        assertEquals(listOf("Aurelle:  3C7788"), history(f))
        // The saved entry holds the brand name, the code, both dates and the brand id as pkaid.
        val saved = JSONArray(UserSession.getInstance()!!.getQueryHistory()).getJSONObject(0)
        assertEquals(listOf("Aurelle", "3C7788", expiry, made, "1"),
            listOf("name_en", "batch_code", "expired_at", "date_of_manufacture", "pkaid").map { saved.getString(it) })

        // Tapping a history row opens the product editor filled in from the query.
        f.historyRecycler!!.getChildAt(0).performClick()
        val open = Host.nextStarted()!!
        assertEquals(AddOrEditProductActivity::class.java.name, open.component!!.className)
        assertEquals("Aurelle", open.getStringExtra("brand_name"))
        assertEquals(1, open.getIntExtra("brand_id", 0))
        assertEquals(expiry, open.getStringExtra("expired_at"))
        assertTrue(open.getBooleanExtra("isFromQuery", false))

        // a code the server cannot read: the loading goes and the history stays
        check(f, "Z")
        // The loading dialog is shown again for the failing code and closes without adding a
        // history row.
        assertTrue(loading.isShowing)
        assertTrue(Host.idleUntil { !loading.isShowing })
        assertEquals(listOf("Aurelle:  3C7788"), history(f))
    }

    @Test
    fun historyKeepsFiveNewestAndReloads() {
        val home = Host.launchHome()
        Host.login("13700000402")
        val f = tab(home)
        pick(home, f, 2, "Bellamer")
        for (i in 0..5) {
            // Codes 0A00 to 5A05 each add a row, and the list is read again after each one
            // arrives.
            check(f, "${i}A0$i")
            assertTrue(Host.idleUntil { "Bellamer:  ${i}A0$i" in history(f) })
        }
        // Only the five newest entries stay, newest first, both on screen and in UserSession; the
        // oldest, 0A00, is dropped.
        val newest = (5 downTo 1).map { "Bellamer:  ${it}A0$it" }
        assertEquals(newest, history(f))
        assertEquals(5, JSONArray(UserSession.getInstance()!!.getQueryHistory()).length())
        assertEquals(dates("5A", 30)[1], JSONArray(UserSession.getInstance()!!.getQueryHistory()).getJSONObject(0).getString("expired_at"))

        // Drains the started intents so none carry over into the new process, where the history
        // must load again.
        while (Host.nextStarted() != null) continue
        Host.newProcess()
        assertEquals(newest, history(tab(Host.launchHome())))
    }

    @Test
    fun loggedOutCheckOpensLogin() {
        val home = Host.launchHome()
        val f = tab(home)
        pick(home, f, 1, "Aurelle")
        // Without a login, a check opens the login screen, shows no dialog and records nothing.
        check(f, "3C1")
        assertEquals(LoginActivity::class.java.name, Host.nextStarted()!!.component!!.className)
        Host.idleFor(500)
        assertNull(Host.shownDialog())
        assertEquals(listOf<String>(), history(f))
    }

    @Test
    fun helpDialogAndBadDate() {
        val f = tab(Host.launchHome())
        f.helpView!!.performClick()
        val help = Host.shownDialog()
        assertTrue(help is UseHelpDialog)
        help!!.findViewById<android.view.View>(R.id.ivClose).performClick()
        assertFalse(help.isShowing)

        // formatDate is private and is called by reflection. It keeps the date part of a date-time
        // and returns empty text for other formats, for empty text and for null.
        val format = CheckCosmeticsFragment::class.java.getDeclaredMethod("formatDate", String::class.java)
        format.isAccessible = true
        assertEquals("2024-02-29", format.invoke(f, "2024-02-29T08:30:00"))
        for (bad in listOf("2024/02/29", "", null)) assertEquals("", format.invoke(f, bad))
    }
}
