/*
 * Robolectric tests for the brand series screen. Each test starts a fresh process, opens home and
 * then the series screen for brand 1, and waits until the projects have loaded. The helpers read
 * the visible rows of the project list and of the series grid that serves as its header, tap a row
 * by its exact texts, and read the web address from the next started activity.
 */
package com.prilatia.checkcosmetics

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.constants.CosmeticConfig
import app.model.PayViewClosedEvent
import com.prilatia.checkcosmetics.activity.BrandSeriesActivity
import com.prilatia.checkcosmetics.activity.GeneralWebActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A brand's series and projects. */
@RunWith(RobolectricTestRunner::class)
class BrandSeriesTest {

    private lateinit var screen: BrandSeriesActivity

    @Before
    fun setUp() {
        Host.newProcess()
        Host.launchHome()
        val intent = Intent().putExtra("brandId", 1).putExtra("brandLogo", "logo1")
        screen = Host.start(BrandSeriesActivity::class.java, intent)
        assertTrue(Host.idleUntil { "水润爽肤水" in projects() })
    }

    private fun list() = screen.findViewById<RecyclerView>(R.id.wrvBrandProjects)

    private fun grid() = screen.findViewById<RecyclerView>(R.id.wrvBrandSeriesHeader)

    private fun cells() = (0 until grid().childCount).map { grid().getChildAt(it) }

    private fun series() = cells().map { Host.texts(it).single() }

    private fun selected() = cells().filter { it.isSelected }.map { Host.texts(it).single() }

    /**
     * Keeps only project rows, skipping the series grid header and the footer.
     */
    private fun projects() = list().let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it) }.filter { it.findViewById<View>(R.id.tvProjectName) != null }
    }.map { Host.texts(it).single() }

    /**
     * single fails unless exactly one visible row shows only this text.
     */
    private fun tap(rv: RecyclerView, text: String) {
        (0 until rv.childCount).map { rv.getChildAt(it) }.single { Host.texts(it) == listOf(text) }.performClick()
        Host.idleFor(50)
    }

    private fun opened(): String {
        val intent = Host.nextStarted()!!
        assertEquals(GeneralWebActivity::class.java.name, intent.component!!.className)
        return intent.getStringExtra("url")!!
    }

    @Test
    fun showsSeriesOverProjectsAndOpensTheQueryPage() {
        assertEquals(listOf("全部系列", "光彩系列", "水润系列"), series())
        assertEquals(listOf("全部系列"), selected())
        assertEquals(4, (grid().layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf("全部项目", "光彩精华液", "光彩面霜", "水润爽肤水"), projects())
        // the series grid is the header, the contact view the footer
        assertEquals(1 + 4 + 1, list().adapter!!.itemCount)
        // The header view itself is the list's first child, not a copy of it.
        assertTrue(list().getChildAt(0) === grid())
        // The project sits below the header, so its tap has to be mapped back to its place in the
        // project list; the project id in the opened address shows which project was taken.
        tap(list(), "光彩面霜")
        assertTrue(CosmeticConfig.appraiserPage.endsWith("/h5/appraiserPage"))
        assertEquals(CosmeticConfig.appraiserPage + "?pkaid=1&projectid=102", opened())

        // Closing the pay view ends the series screen.
        EventBus.getDefault().post(PayViewClosedEvent())
        Host.idleFor(50)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun seriesFilterProjects() {
        // Picking a series marks only that cell and narrows the projects; the all-projects row
        // appears only under all series.
        tap(grid(), "水润系列")
        assertEquals(listOf("水润系列"), selected())
        assertEquals(listOf("水润爽肤水"), projects())
        tap(list(), "水润爽肤水")
        assertEquals(CosmeticConfig.appraiserPage + "?pkaid=1&projectid=103", opened())

        tap(grid(), "光彩系列")
        assertEquals(listOf("光彩系列"), selected())
        assertEquals(listOf("光彩精华液", "光彩面霜"), projects())

        tap(grid(), "全部系列")
        assertEquals(listOf("全部系列"), selected())
        assertEquals(listOf("全部项目", "光彩精华液", "光彩面霜", "水润爽肤水"), projects())
        // The all-projects row opens the query page with the brand alone and leaves the screen
        // open.
        tap(list(), "全部项目")
        assertEquals(CosmeticConfig.appraiserPage + "?pkaid=1", opened())
        assertFalse(screen.isFinishing)
    }
}
