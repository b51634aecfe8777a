/*
 * Tests the product list screen and the editor that adds or edits a product. manager() logs in and
 * opens the list. Because the backend lives for the whole run, each test logs in with its own
 * number, which keeps other tests' products out of its list. add() opens the editor from tvAction
 * and answers the brand picker with a made-up result. save() then finishes the editor and passes
 * its result back to the list by hand.
 */
package com.prilatia.checkcosmetics

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilatia.checkcosmetics.activity.AddOrEditProductActivity
import com.prilatia.checkcosmetics.activity.ChooseBrandActivity
import com.prilatia.checkcosmetics.activity.ManagerMyProductActivity
import com.prilatia.checkcosmetics.view.RecycleViewDecoration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** My products, and adding or editing one. */
@RunWith(RobolectricTestRunner::class)
class MyProductsTest {

    @Before
    fun setUp() {
        Host.newProcess()
        Host.launchHome()
    }

    private fun manager(mobile: String): ManagerMyProductActivity {
        Host.login(mobile)
        return Host.start(ManagerMyProductActivity::class.java)
    }

    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.srvProduct)

    /**
     * Only rows that are laid out are counted.
     */
    private fun rows(a: Activity) = list(a).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    private fun row(a: Activity, text: String) = rows(a).single { text in Host.texts(it) }

    /**
     * The first three texts of each row: brand, product name, expiry.
     */
    private fun shown(a: Activity) = rows(a).map { Host.texts(it.findViewById(R.id.llContainer)).take(3) }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun fill(a: Activity, name: String, expiry: String) {
        a.findViewById<EditText>(R.id.etProductName).setText(name)
        a.findViewById<EditText>(R.id.etExpiredAt).setText(expiry)
    }

    /** Saves the editor and hands its result back to the list, which reloads. */
    private fun save(m: Activity, request: Intent, editor: Activity, name: String) {
        assertTrue(editor.findViewById<View>(R.id.tvSaveProduct).isEnabled)
        editor.findViewById<View>(R.id.tvSaveProduct).performClick()
        assertTrue(Host.idleUntil { editor.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        // receiveResult delivers the editor's result to the list's onActivityResult, as returning
        // to it would.
        shadowOf(m).receiveResult(request, Activity.RESULT_OK, shadowOf(editor).resultIntent)
        // Waits until the reloaded list shows the saved name.
        assertTrue(Host.idleUntil { rows(m).any { name in Host.texts(it) } })
    }

    private fun add(m: Activity, brandId: Int, brand: String, name: String, expiry: String) {
        // The previous add tapped tvAction moments earlier, and a quick second tap would be
        // dropped.
        Host.waitPastDoubleTap()
        m.findViewById<View>(R.id.tvAction).performClick()
        val request = Host.nextStarted()!!
        val editor = Host.start<AddOrEditProductActivity>(request)
        assertEquals("添加产品", text(editor, R.id.tvTitle))
        assertFalse(editor.findViewById<View>(R.id.tvSaveProduct).isEnabled)
        editor.findViewById<View>(R.id.tvChooseBrand).performClick()
        val choose = Host.nextStarted()!!
        assertEquals(ChooseBrandActivity::class.java.name, choose.component!!.className)
        // Answered with the extras that ChooseBrandActivity returns: brand_id, name_en and
        // logo_url.
        shadowOf(editor).receiveResult(choose, Activity.RESULT_OK,
            Intent().putExtra("brand_id", brandId).putExtra("name_en", brand).putExtra("logo_url", ""))
        assertEquals(brand, text(editor, R.id.tvChooseBrand))
        fill(editor, name, expiry)
        save(m, request, editor, name)
    }

    @Test
    fun addsListsEditsAProduct() {
        val m = manager("13700000701")
        assertEquals("添加", text(m, R.id.tvAction))
        add(m, 2, "Bellamer", "丝绒唇膏", "2027-05-01")
        add(m, 7, "Fernwood", "蕨木面霜", "2028-01-31")
        assertEquals(listOf(listOf("Bellamer", "丝绒唇膏", "2027-05-01"), listOf("Fernwood", "蕨木面霜", "2028-01-31")), shown(m))
        // Only the first row shows the header.
        assertEquals(listOf(View.VISIBLE, View.GONE), rows(m).map { it.findViewById<View>(R.id.vHeader).visibility })
        // the divider's space is on the side the divider is drawn: below in this list, right in a row
        val divider = m.resources.getDrawable(R.drawable.divider)
        fun offsets(orientation: Int) = Rect().also {
            RecycleViewDecoration(m, orientation).getItemOffsets(it, rows(m)[0], list(m), RecyclerView.State())
        }
        // VERTICAL puts the divider's height below the row; HORIZONTAL puts its width to the
        // right.
        assertEquals(Rect(0, 0, 0, divider.intrinsicHeight), offsets(RecycleViewDecoration.VERTICAL))
        assertEquals(Rect(0, 0, divider.intrinsicWidth, 0), offsets(RecycleViewDecoration.HORIZONTAL))
        assertEquals(Rect(0, 0, 0, divider.intrinsicHeight), Rect().also {
            // The list's own decoration spaces its rows vertically.
            list(m).getItemDecorationAt(0).getItemOffsets(it, rows(m)[0], list(m), RecyclerView.State()) })

        row(m, "蕨木面霜").findViewById<View>(R.id.llContainer).performClick()
        val request = Host.nextStarted()!!
        // The edit request carries the product's fields and its server id, pkaid, which is
        // positive.
        assertEquals("Fernwood", request.getStringExtra("brand_name"))
        assertEquals("蕨木面霜", request.getStringExtra("product_name"))
        assertEquals("2028-01-31", request.getStringExtra("expired_at"))
        assertEquals(7, request.getIntExtra("brand_id", 0))
        assertTrue(request.getIntExtra("pkaid", 0) > 0)
        val editor = Host.start<AddOrEditProductActivity>(request)
        assertEquals(listOf("编辑产品", "Fernwood", "蕨木面霜", "2028-01-31"),
            listOf(R.id.tvTitle, R.id.tvChooseBrand, R.id.etProductName, R.id.etExpiredAt).map { text(editor, it) })
        // 2028-02-29 is a real leap day.
        fill(editor, "蕨木晚霜", "2028-02-29")
        save(m, request, editor, "蕨木晚霜")
        assertEquals(listOf(listOf("Bellamer", "丝绒唇膏", "2027-05-01"), listOf("Fernwood", "蕨木晚霜", "2028-02-29")), shown(m))

        // the server kept both: a new list screen shows the same
        val again = Host.start(ManagerMyProductActivity::class.java)
        assertTrue(Host.idleUntil { shown(again) == shown(m) })
    }

    @Test
    fun deleteRemovesOnServerAndFromList() {
        val m = manager("13700000702")
        add(m, 1, "Aurelle", "光彩精华液", "2027-03-01")
        add(m, 2, "Bellamer", "丝绒唇膏", "2027-05-01")
        add(m, 3, "7Petals", "七瓣香水", "2026-12-31")
        // two taps before the first answer: each answer removes its own product
        row(m, "光彩精华液").findViewById<View>(R.id.rlDelete).performClick()
        row(m, "丝绒唇膏").findViewById<View>(R.id.rlDelete).performClick()
        assertTrue(Host.idleUntil { shown(m) == listOf(listOf("7Petals", "七瓣香水", "2026-12-31")) })
        // A further 500 ms shows that no late answer removes the remaining row.
        Host.idleFor(500)
        assertEquals(listOf(listOf("7Petals", "七瓣香水", "2026-12-31")), shown(m))
        // The remaining row is now first, so it gets the header.
        assertEquals(View.VISIBLE, rows(m)[0].findViewById<View>(R.id.vHeader).visibility)
        val again = Host.start(ManagerMyProductActivity::class.java)
        assertTrue(Host.idleUntil { shown(again) == shown(m) })
    }

    @Test
    fun saveNeedsBrandNameAndExpiry() {
        // Opening from a query fills in the brand and expiry but leaves the name empty, so save
        // starts disabled.
        val fromQuery = Intent().putExtra("brand_name", "Aurelle").putExtra("brand_id", 1)
            .putExtra("expired_at", "2026-03-01").putExtra("isFromQuery", true)
        val a = Host.start(AddOrEditProductActivity::class.java, fromQuery)
        assertEquals(listOf("添加产品", "Aurelle", "", "2026-03-01"),
            listOf(R.id.tvTitle, R.id.tvChooseBrand, R.id.etProductName, R.id.etExpiredAt).map { text(a, it) })
        val save = a.findViewById<View>(R.id.tvSaveProduct)
        assertFalse(save.isEnabled)
        fill(a, "光彩面霜", "2026-03-01")
        assertTrue(save.isEnabled)
        // An expiry that is only a space counts as empty.
        fill(a, "光彩面霜", " ")
        assertFalse(save.isEnabled)
        fill(a, "", "2026-03-01")
        assertFalse(save.isEnabled)

        // Without a brand, save stays off even with a name and an expiry.
        val noBrand = Host.start(AddOrEditProductActivity::class.java)
        fill(noBrand, "光彩面霜", "2026-03-01")
        assertFalse(noBrand.findViewById<View>(R.id.tvSaveProduct).isEnabled)
    }
}
