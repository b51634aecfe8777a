/*
 * Drives the brand picker through the screens a user sees. open() starts ChooseBrandActivity with
 * its extras and waits until rows beyond the first are laid out. rows(), tapRow(), tapHot() and
 * search() then read and act on the list the way a person would. The expected texts are what
 * Host.texts collects from each row, joined with "|". Every test starts from a fresh process with
 * the home screen already launched, so the picker opens on top of a normal app state.
 */
package com.prilatia.checkcosmetics

import android.app.Activity
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.constants.CosmeticConfig
import com.google.android.flexbox.FlexboxLayoutManager
import com.prilatia.checkcosmetics.activity.BrandSeriesActivity
import com.prilatia.checkcosmetics.activity.ChooseBrandActivity
import com.prilatia.checkcosmetics.activity.GeneralWebActivity
import com.prilatia.checkcosmetics.indexlib.IndexBar.widget.IndexBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The brand picker. */
@RunWith(RobolectricTestRunner::class)
class ChooseBrandTest {

    /**
     * The first row read as one string: the heading, then the four hot-brand tags, in the
     * depth-first order Host.texts walks the views.
     */
    private val hot = "热门品牌|Aurelle/奥瑞尔|Bellamer/贝拉美|7Petals/七瓣|Fernwood/蕨木"
    /**
     * The remaining rows in display order, sorted by first letter regardless of case, so "lumora"
     * falls under L. The digit-led "7Petals" sorts last, which matches the "#" group that the
     * index bar draws last.
     */
    private val body = listOf("Aurelle/奥瑞尔", "Bellamer/贝拉美", "Cloudmist", "Dewberry Lab/露莓实验室",
        "Evergleam", "Fernwood/蕨木", "lumora/露莫拉", "7Petals/七瓣")

    @Before
    fun setUp() {
        Host.newProcess()
        Host.launchHome()
    }

    private fun open(type: String? = null): ChooseBrandActivity {
        // isFromIdentification is true exactly when a type is given. With no type, the "type"
        // extra is put as null.
        val intent = Intent().putExtra("isFromIdentification", type != null).putExtra("type", type)
        val a = Host.start(ChooseBrandActivity::class.java, intent)
        // More than one child means the brand rows have arrived, not just the header row.
        // idleUntil gives up after its default 15 s, and the assertion then fails.
        assertTrue(Host.idleUntil { list(a).childCount > 1 })
        return a
    }

    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.rvBrand)

    private fun scroll(rv: RecyclerView, position: Int) {
        (rv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
        // The 50 ms idle lets the layout pass run, so the scrolled-to row has a view holder.
        Host.idleFor(50)
    }

    /** Every row's texts, each row scrolled into view. */
    private fun rows(a: Activity): List<String> = list(a).let { rv ->
        Host.idleFor(50)
        (0 until rv.adapter!!.itemCount).map {
            // findViewHolderForAdapterPosition only finds rows that are laid out. An off-screen
            // row would give null here, so each position is scrolled to the top first.
            scroll(rv, it)
            Host.texts(rv.findViewHolderForAdapterPosition(it)!!.itemView).joinToString("|")
        }
    }

    private fun tapRow(a: Activity, text: String) = list(a).let { rv ->
        val position = rows(a).indexOf(text)
        // If the text is missing, indexOf gives -1 and the following holder lookup fails with a
        // null.
        scroll(rv, position)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun tapHot(a: Activity, text: String) {
        // The tag list lives inside the first row, so that row must be on screen before its tags
        // can be found.
        scroll(list(a), 0)
        val tags = a.findViewById<RecyclerView>(R.id.rvTag)
        (0 until tags.childCount).map { tags.getChildAt(it) as TextView }.single { it.text == text }.performClick()
    }

    private fun search(a: Activity, key: String) {
        a.findViewById<EditText>(R.id.cetBrand).setText(key)
        // 600 ms of looper time matches the search delay that
        // searchesAnyCaseAndChineseAfter600msAndCancels checks: a search runs only once the text
        // has stayed unchanged that long.
        Host.idleFor(600)
    }

    /** The texts drawn on a canvas. */
    private fun drawn(draw: (Canvas) -> Unit) = mutableListOf<String>().also { out ->
        draw(object : Canvas() {
            // Only drawText is recorded; every other drawing call falls through to the plain
            // Canvas.
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                out += text
            }
        })
    }

    /**
     * Consumes the next started intent, checks that it opens GeneralWebActivity, and returns its
     * "url" extra.
     */
    private fun web(): String {
        val intent = Host.nextStarted()!!
        assertEquals(GeneralWebActivity::class.java.name, intent.component!!.className)
        return intent.getStringExtra("url")!!
    }

    @Test
    fun listsHotAndSortedBrandsAndReturnsThePick() {
        val a = open()
        // The full list is 9 rows: the hot row plus the 8 brands.
        assertEquals(listOf(hot) + body, rows(a))
        scroll(list(a), 0)
        assertTrue(a.findViewById<RecyclerView>(R.id.rvTag).layoutManager is FlexboxLayoutManager)
        // Without a type, the quick-check entry is hidden.
        assertFalse(a.findViewById<View>(R.id.tvQuickCheckCosmetics).isShown)
        tapRow(a, "Dewberry Lab/露莓实验室")
        assertTrue(a.isFinishing)
        val result = shadowOf(a).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        // name_en holds only the English part before the slash of the tapped row's text.
        assertEquals("Dewberry Lab", result.getStringExtra("name_en"))
        assertEquals(5, result.getIntExtra("brand_id", 0))
        assertTrue(result.getStringExtra("logo_url")!!.endsWith("/img/brand5.png"))
    }

    @Test
    fun searchesAnyCaseAndChineseAfter600msAndCancels() {
        val a = open()
        val rv = list(a)
        // "LUM" finds "lumora", so matching ignores case.
        search(a, "LUM")
        assertEquals(listOf("lumora/露莫拉"), rows(a))
        // A Chinese character matches too: "露" occurs in two names, which come back in list order.
        search(a, "露")
        assertEquals(listOf("Dewberry Lab/露莓实验室", "lumora/露莫拉"), rows(a))
        search(a, "")
        // An empty search restores all 9 rows, the hot row included.
        assertEquals(9, rv.adapter!!.itemCount)
        // "e" alone would find six brands; typed on within 600 ms it is never searched
        a.findViewById<EditText>(R.id.cetBrand).setText("e")
        Host.idleFor(300)
        a.findViewById<EditText>(R.id.cetBrand).setText("ev")
        // Trace: "e" is set at t=0 and "ev" at t=300. At t=899, only 599 ms have passed since the
        // last change, so the list is still 9 rows. One more ms reaches 600 and the search for
        // "ev" runs.
        Host.idleFor(599)
        assertEquals(9, rv.adapter!!.itemCount)
        Host.idleFor(1)
        assertEquals(1, rv.adapter!!.itemCount)
        assertEquals(listOf("Evergleam"), rows(a))
        // Cancel empties the field. That empty text then restores the full list after the same 600
        // ms delay.
        a.findViewById<View>(R.id.tvCancelSearch).performClick()
        assertEquals("", a.findViewById<EditText>(R.id.cetBrand).text.toString())
        Host.idleFor(600)
        assertEquals(listOf(hot) + body, rows(a))
    }

    @Test
    fun indexBarHasTheGroupLettersHashLastAndJumps() {
        val a = open()
        val rv = list(a)
        val bar = a.findViewById<IndexBar>(R.id.indexBar)
        Host.idleFor(50)
        // Each letter appears once: "热" for the hot row, then each letter that starts a group,
        // with "#" last for 7Petals. G to K have no brands, so they are absent.
        val letters = listOf("热", "A", "B", "C", "D", "E", "F", "L", "#")
        assertEquals(letters, drawn { bar.draw(it) })
        val sticky = rv.getItemDecorationAt(0)
        // While the list is at its top, the sticky header draws no text over the hot row.
        assertEquals(listOf<String>(), drawn { sticky.onDrawOver(it, rv, RecyclerView.State()) })

        // The bar's height is split equally among the 9 letters. y = cell × 3.5 is the middle of
        // the fourth cell, index 3, which is "C".
        val cell = bar.height / letters.size.toFloat()
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, cell * 3.5f, 0))
        assertEquals("C", a.findViewById<TextView>(R.id.tvSideBarHint).text.toString())
        Host.idleFor(50)
        // Position 3 is Cloudmist: the hot row is 0, Aurelle 1, Bellamer 2.
        assertEquals(3, (rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        assertEquals("Cloudmist", Host.texts(rv.getChildAt(0)).single())
        assertEquals("C", drawn { sticky.onDrawOver(it, rv, RecyclerView.State()) }.single())
        // each group's first row has a band above it
        assertTrue(rv.layoutManager!!.getTopDecorationHeight(rv.getChildAt(0)) > 0)
    }

    @Test
    fun offlineOpensThePayPageAndOnlineTheSeries() {
        // The OFFLINE picker also hides the quick-check entry, but a tap opens a web page instead
        // of returning a result.
        val offline = open("OFFLINE")
        assertFalse(offline.findViewById<View>(R.id.tvQuickCheckCosmetics).isShown)
        tapHot(offline, "Bellamer/贝拉美")
        // The pay page gets the tapped brand's id as pkaid; Bellamer's id is 2.
        assertEquals(CosmeticConfig.physicalAuthOrderPay + "?pkaid=2", web())
        assertTrue(CosmeticConfig.physicalAuthOrderPay.endsWith("/h5/physicalAuthOrderPay"))

        val online = open("ONLINE")
        val contact = "没有找到您的品牌？联系我们"
        val rows = rows(online)
        // ONLINE adds a "query directly" line ahead of the tags in the first row, and the contact
        // line both in that row and as a last row of its own.
        assertEquals(listOf("没找到品牌？直接查询|$hot|$contact") + body + contact, rows)
        tapRow(online, "Evergleam")
        val series = Host.nextStarted()!!
        assertEquals(BrandSeriesActivity::class.java.name, series.component!!.className)
        // The series screen gets the brand's id and logo instead of a result; Evergleam is brand
        // 6.
        assertEquals(6, series.getIntExtra("brandId", 0))
        assertTrue(series.getStringExtra("brandLogo")!!.endsWith("/img/brand6.png"))
        scroll(list(online), 0)
        online.findViewById<View>(R.id.tvQuickCheckCosmetics).performClick()
        // The quick check always sends pkaid=0, and it finishes the picker.
        assertEquals(CosmeticConfig.appraiserPage + "?pkaid=0", web())
        assertTrue(CosmeticConfig.appraiserPage.endsWith("/h5/appraiserPage"))
        assertTrue(online.isFinishing)
    }
}
