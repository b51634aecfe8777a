/*
 * Robolectric checks of standalone helpers: the AES and MD5 utilities, FactoryPools,
 * CalendarHelper against a calendar content provider, pinyin index sorting, click debouncing and
 * ActivityStack. They also cover UserSession logout, ToastUtil, three dialogs and StatusBarHelper.
 * Each test starts from Host.newProcess(), so singletons such as UserSession and ActivityStack
 * begin empty. The two nested classes are the smallest implementations the sorter and the pools
 * accept.
 */
package com.prilatia.checkcosmetics

import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.graphics.drawable.ColorDrawable
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.CalendarContract
import android.view.View
import android.view.ViewGroup
import androidx.drawerlayout.widget.DrawerLayout
import android.widget.TextView
import app.dialog.ConfirmDialog
import app.dialog.ShareBoardDialog
import app.dialog.UseHelpDialog
import app.index.model.PinyinIndexItem
import app.index.sort.DefaultIndexSorter
import app.mvp.ActivityStack
import app.navigation.UserSession
import app.pool.FactoryPools
import app.pool.StateVerifier
import app.util.AesCipher
import app.util.CalendarHelper
import app.util.ClickDebouncer
import app.util.Md5Util
import app.util.StatusBarHelper
import app.util.ToastUtil
import com.prilatia.checkcosmetics.activity.AboutActivity
import com.prilatia.checkcosmetics.activity.HomepageActivity
import device.CalendarProviderStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OfferedCallsTest {

    @Before
    fun setUp() = Host.newProcess()

    /**
     * The sorter reads getTarget to order items and fills baseIndexTag, so the name is the only
     * input it needs.
     */
    private class Item(private val name: String) : PinyinIndexItem() {
        override fun getTarget() = name
    }

    /**
     * Keeps its own StateVerifier, so the pool can mark an instance as recycled on release and
     * clear the mark on acquire.
     */
    private class Pooled : FactoryPools.Poolable {
        private val verifier = StateVerifier.create()
        override fun getStateVerifier() = verifier
    }

    @Test
    fun theCipherRoundTripsAndFailsSoftly() {
        // The key is the MD5 hex digest of a fixed string. The "bad key" case below shows that a
        // key not in that form is refused.
        val key = Md5Util.md5("com.prilatia.checkcosmeticscc_mi_channel1.0.56")
        val sealed = AesCipher.encryptString(key, "批号 4E123 {\"a\":1}")
        // Encrypting the same text twice gives different output. Encryption is not deterministic,
        // so only a decrypt round trip can confirm the contents.
        assertNotEquals(AesCipher.encryptString(key, "批号 4E123 {\"a\":1}"), sealed)
        assertEquals("批号 4E123 {\"a\":1}", AesCipher.decryptString(key, sealed))
        // The OrNull variants return null instead of throwing, both for a wrong key and for input
        // too short to be a ciphertext.
        assertNull(AesCipher.decryptOrNull(Md5Util.md5("other"), sealed))
        assertNull(AesCipher.decryptOrNull(key, "short"))
        assertNull(AesCipher.encryptOrNull("bad key", "mobile 13800000000"))
        // The failed encryption must not leak the plaintext into any log tag or message.
        assertFalse(ShadowLog.getLogs().any { "13800000000" in it.tag + it.msg })
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Util.md5(""))
    }

    @Test
    fun poolsMarkWhatTheyHoldAndDropWhatDoesNotFit() {
        // Capacity 1; the lambda creates a Pooled whenever the pool is empty.
        val pool = FactoryPools.synchronizedPool(1) { Pooled() }
        val first = pool.acquire()!!
        // Both come from the factory, since the pool starts empty.
        val second = pool.acquire()!!
        assertTrue(pool.release(first))
        // The pool is already holding first, so second does not fit. release returns false and the
        // instance is dropped.
        assertFalse(pool.release(second))
        for (released in listOf(first, second)) {
            // Both are marked recycled, including the dropped one, so any later use of either
            // fails fast.
            assertTrue(runCatching { released.stateVerifier.throwIfRecycled() }.isFailure)
        }
        // Acquire hands back the held instance and clears its recycled mark, which is why
        // throwIfRecycled passes afterwards.
        assertSame(first, pool.acquire())
        first.stateVerifier.throwIfRecycled()

        val lists = FactoryPools.listPool<String>()
        val list = lists.acquire()!!.apply { add("a") }
        lists.release(list)
        assertSame(list, lists.acquire())
        // The list pool clears a list on release, so the same instance comes back empty.
        assertTrue(list.isEmpty())
    }

    @Test
    fun calendarEventsAreAddedOnceAndDeletedByTitle() {
        // Registers a content provider under the "com.android.calendar" authority, so
        // CalendarHelper's ContentResolver calls resolve to it.
        Robolectric.buildContentProvider(CalendarProviderStandIn::class.java).create("com.android.calendar")
        val resolver = Host.app.contentResolver
        // Returns an open cursor; every caller closes it through use.
        fun rows(table: String) = resolver.query(Uri.parse("content://com.android.calendar/$table"), null, null, null, null)!!
        fun count(table: String) = rows(table).use { it.count }
        // the user's own synced calendar, with an event of the same title
        val own = resolver.insert(Uri.parse("content://com.android.calendar/calendars"), ContentValues().apply {
            put(CalendarContract.Calendars.ACCOUNT_NAME, "me@example.com"); put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google") })!!
        resolver.insert(Uri.parse("content://com.android.calendar/events"), ContentValues().apply {
            put(CalendarContract.Events.TITLE, "Aurelle 过期"); put(CalendarContract.Events.CALENDAR_ID, ContentUris.parseId(own)) })
        CalendarHelper.addEvent(Host.app, "Aurelle 过期", "d", 1_800_000_000_000L, 3, 1)
        // The second identical call adds nothing. There are 2 calendars (the user's plus one the
        // helper created) and 2 events (the user's plus the helper's single event).
        CalendarHelper.addEvent(Host.app, "Aurelle 过期", "d", 1_800_000_000_000L, 3, 1)
        assertEquals(2, count("calendars"))
        rows("events").use {
            assertEquals(2, it.count)
            it.moveToLast()
            // The helper's event sits in its own calendar, not in the user's.
            assertNotEquals(ContentUris.parseId(own), it.getLong(it.getColumnIndex(CalendarContract.Events.CALENDAR_ID)))
            // The end time is 600,000 ms after the start, so the event lasts 10 minutes.
            assertEquals(1_800_000_600_000L, it.getLong(it.getColumnIndex(CalendarContract.Events.DTEND)))
        }
        val minutes = rows("reminders").use { c -> (0 until c.count).map { c.moveToPosition(it); c.getInt(c.getColumnIndex("minutes")) } }
        // The arguments 3 and 1 become reminders of 3 × 1440 = 4320 and 1 × 1440 = 1440 minutes
        // before the event.
        assertEquals(listOf(4320, 1440), minutes.takeLast(2))
        CalendarHelper.deleteEventsByTitle(Host.app, "Aurelle 过期")
        // Only the user's same-titled event remains, so deletion by title is limited to the
        // helper's own events.
        assertEquals(1, count("events"))
    }

    @Test
    fun sortingPutsLettersInPinyinOrderAndTheRestLast() {
        val items = listOf("zeta", "7Petals", "露莓", "Aurelle", "1Glow").map { Item(it) }
        DefaultIndexSorter().sortByPinyin(items)
        // Names are ordered by their first letter or pinyin initial, ignoring case, so 露莓 files
        // under L between Aurelle and zeta. Names starting with a digit get "#" and go last, in
        // their own order.
        assertEquals(listOf("Aurelle", "露莓", "zeta", "1Glow", "7Petals"), items.map { it.target })
        assertEquals(listOf("A", "L", "Z", "#", "#"), items.map { it.baseIndexTag })
        val tags = mutableListOf("热")
        // Tags are appended after the existing "热" in item order. Each tag appears once, so Ann's
        // second "A" adds nothing.
        DefaultIndexSorter().collectIndexTags(items + Item("Ann").setBaseIndexTag("A") as PinyinIndexItem, tags)
        assertEquals(listOf("热", "A", "L", "Z", "#"), tags)
    }

    @Test
    fun clicksAndScreensAreTracked() {
        val a = View(Host.app).apply { id = 1 }
        val b = View(Host.app).apply { id = 2 }
        assertFalse(ClickDebouncer.isDoubleClick(a))
        // The second click on the same view within the default window counts as a double click.
        assertTrue(ClickDebouncer.isDoubleClick(a))
        // Debouncing is tracked per view, so a's recent click does not affect b's first one.
        assertFalse(ClickDebouncer.isDoubleClick(b))
        assertTrue(ClickDebouncer.isDoubleClickWithin(b, 50))
        Thread.sleep(80)
        // 80 ms have passed, which exceeds the 50 ms window, so the click counts as new.
        assertFalse(ClickDebouncer.isDoubleClickWithin(b, 50))

        val stack = ActivityStack.getInstance()!!
        val home = Host.launchHome()
        val about = Host.start(AboutActivity::class.java)
        // The stack records activities as they start; the most recent one is on top.
        assertSame(about, stack.getTopActivity())
        assertSame(home, stack.findActivity(HomepageActivity::class.java))
        // Finishing by class finishes only AboutActivity and leaves the home screen alive until
        // finishAllActivities.
        stack.finishActivityByClass(AboutActivity::class.java)
        assertTrue(about.isFinishing)
        stack.finishAllActivities()
        assertTrue(home.isFinishing)
        assertFalse(stack.hasActivities())
    }

    @Test
    fun loggingOutKeepsTheDeviceAndTheConfig() {
        val session = UserSession.getInstance()!!
        session.saveUid("U1"); session.saveToken("t"); session.saveMobile("13800000000"); session.saveIsAppraiser(true)
        session.saveQueryHistory("[]"); session.saveDeviceToken("dt"); session.saveConfigInfo("{}"); session.saveProtocolShown(false)
        assertTrue(session.isLoggedIn!!)
        // Clearing the user data removes login state, mobile, query history and the appraiser
        // flag. The device token, config and protocol flag survive logout.
        session.clearUserData()
        assertFalse(session.isLoggedIn!!)
        // Cleared strings read back as empty strings and the cleared flag as false.
        assertEquals(listOf("", "", "", false), listOf(session.getToken(), session.getMobile(), session.getQueryHistory(), session.getIsAppraiser()))
        assertEquals(listOf("dt", "{}", false), listOf(session.getDeviceToken(), session.getConfigInfo(), session.getProtocolShown()))
    }

    @Test
    fun toastsShowTheirTextAndIcon() {
        ToastUtil.showToast("已保存")
        shadowOf(Looper.getMainLooper()).idle()
        val toast = ShadowToast.getLatestToast()
        // ToastUtil uses a custom layout whose text sits in R.id.toast.
        assertEquals("已保存", toast.view!!.findViewById<TextView>(R.id.toast).text.toString())
        ToastUtil.showToastWithIcon("成功", R.drawable.iv_pay_successed)
        shadowOf(Looper.getMainLooper()).idle()
        // The icon is read from the view of the toast captured earlier, so the icon toast is
        // expected to reuse that view and make icon_tip visible.
        assertEquals(View.VISIBLE, toast.view!!.findViewById<View>(R.id.icon_tip).visibility)
        ToastUtil.showSystemToast("系统")
        shadowOf(Looper.getMainLooper()).idle()
        // showSystemToast shows plain text, readable through getTextOfLatestToast.
        assertEquals("系统", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun dialogsShowTheirButtonsAndReportTaps() {
        val activity = Host.start(AboutActivity::class.java)
        val confirm = ConfirmDialog(activity)
        confirm.setTitleText(null)
        // A null title falls back to the default title text.
        assertEquals("提示", confirm.findViewById<TextView>(R.id.tvPromptTitle).text.toString())
        var tapped: ConfirmDialog? = null
        confirm.setFirstButton("取消", null)
        // With one button, only line_1 is visible; adding the second button shows line_2.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.line_1, R.id.line_2).map { confirm.findViewById<View>(it).visibility })
        confirm.setSecondButton("确定", object : ConfirmDialog.OnButtonClickListener {
            override fun onButtonClick(button: View?, dialog: ConfirmDialog?) { tapped = dialog }
        })
        assertEquals(View.VISIBLE, confirm.findViewById<View>(R.id.line_2).visibility)
        // The listener receives the dialog itself, so callers can dismiss it from the callback.
        confirm.findViewById<View>(R.id.btn_2).performClick()
        assertSame(confirm, tapped)

        val share = ShareBoardDialog(activity)
        val taps = mutableListOf<String>()
        share.setItemWechatClickListener { taps += "wechat" }
        share.setItemWxCircleClickListener { taps += "circle" }
        share.setItemSinaClickListener { taps += "sina" }
        // Clicked in a different order from registration, so each item must call its own listener.
        listOf(R.id.itemSina, R.id.itemWechat, R.id.itemWxCircle).forEach { share.findViewById<View>(it).performClick() }
        assertEquals(listOf("sina", "wechat", "circle"), taps)

        val help = UseHelpDialog(activity)
        help.show()
        help.findViewById<View>(R.id.ivClose).performClick()
        assertFalse(help.isShowing)
    }

    @Test
    fun theStatusBarTakesTheColourAndTheContentMovesBelowIt() {
        val activity: Activity = Host.start(AboutActivity::class.java)
        StatusBarHelper.createHelper(activity).withStatusBarColor(Color.RED).apply()
        assertEquals(Color.RED, activity.window.statusBarColor)
        // The content view is padded by exactly the status bar height, which places it below the
        // coloured bar.
        assertEquals(StatusBarHelper.getStatusBarHeight(activity),
            activity.window.decorView.findViewById<View>(android.R.id.content).paddingTop)

        // in a drawer, a colour and a drawable each get a bar above the content
        val drawerActivity: Activity = Host.start(AboutActivity::class.java)
        val content = View(drawerActivity).apply { id = R.id.rlRoot }
        val drawer = DrawerLayout(drawerActivity).apply { addView(content) }
        drawerActivity.setContentView(drawer)
        // withDrawerLayout is given the content id, so the helper knows which view inside the
        // drawer to wrap.
        StatusBarHelper.createHelper(drawerActivity).withDrawerLayout(true, R.id.rlRoot)
            .withStatusBarColor(Color.RED).withStatusBarDrawable(ColorDrawable(Color.BLUE)).apply()
        // The helper inserts a wrapper between the drawer and its content.
        assertSame(drawer, content.parent.parent)
        // The wrapper's first child is the bar. When both a colour and a drawable are given, its
        // background is the drawable.
        assertEquals(ColorDrawable(Color.BLUE).color, ((content.parent as ViewGroup).getChildAt(0).background as ColorDrawable).color)
    }
}
