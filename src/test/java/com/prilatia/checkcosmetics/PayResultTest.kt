/*
 * Robolectric checks of PayResultActivity, which loads an order by its id and shows the product,
 * the amount, a result image, a header title and an action button. setUp gives each test a fresh
 * process with the home screen open. A paid order's action closes the whole pay flow, while a
 * failed order offers repayment and switches to the paid state when a pay response arrives.
 * assertShows checks the image, title, result text and action text together, because they change
 * as one state.
 */
package com.prilatia.checkcosmetics

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.constants.CosmeticConfig
import com.prilatia.checkcosmetics.activity.*
import com.prilatia.checkcosmetics.bean.WXPayBean
import com.prilatia.checkcosmetics.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PayResultTest {

    @Before
    fun setUp() {
        Host.newProcess()
        Host.launchHome()
    }

    @Test
    fun paidOrderShowsItsDetailsAndCloseShutsThePayScreens() {
        // The screens of the pay flow are started before the result, so closing the result can be
        // seen finishing them.
        val brands = Host.start(ChooseBrandActivity::class.java,
                Intent().putExtra("isFromIdentification", true).putExtra("type", "online"))
        val series = Host.start(BrandSeriesActivity::class.java, Intent().putExtra("brandId", 1))
        val web = Host.start(GeneralWebActivity::class.java,
                Intent().putExtra("url", CosmeticConfig.physicalAuthOrderPay))
        // payResult true opens the screen in its paid state.
        val pay = payResult(Intent().putExtra("orderId", "202612150001").putExtra("payResult", true))

        assertTrue(Host.idleUntil { text(pay, R.id.tvProductName) == "Aurelle/奥瑞尔" })
        assertEquals("202612150001", text(pay, R.id.tvOderNo))
        assertTrue(text(pay, R.id.tvPaidAmount).contains("39.00"))
        assertShows(pay, R.drawable.iv_pay_successed, "支付成功", "订单支付成功", "我知道了")

        pay.findViewById<View>(R.id.tvPayResultAction).performClick()
        Host.idleFor(100)
        // Tapping the action finishes the result screen and every earlier pay-flow screen
        // together.
        assertEquals(listOf(true, true, true, true), listOf(pay, brands, series, web).map { it.isFinishing })
    }

    @Test
    fun failedPayOffersRepayAndTurnsIntoSuccessOnThePayEvent() {
        // The bean is passed along so that a failed order can be paid again from the result
        // screen.
        val bean = WXPayBean().apply { appId = "wxa"; prepayId = "wx202"; packageValue = "Sign=WXPay" }
        val pay = payResult(Intent().putExtra("orderId", "202612150002").putExtra("payResult", false)
                .putExtra("wxPayBean", bean))
        assertTrue(Host.idleUntil { text(pay, R.id.tvProductName) == "Bellamer/贝拉美" })
        assertTrue(text(pay, R.id.tvPaidAmount).contains("59.00"))
        assertShows(pay, R.drawable.iv_pay_failed, "支付失败", "订单支付失败", "重新支付")

        pay.findViewById<View>(R.id.tvPayResultAction).performClick() // repays; WeChat is not here
        Host.idleFor(100)
        // Repaying keeps the screen open while it waits for the outcome.
        assertFalse(pay.isFinishing)

        // A PayResp with errCode 0 arriving at WXPayEntryActivity switches the open result screen
        // to its paid state.
        Host.start(WXPayEntryActivity::class.java).onResp(PayResp().apply { errCode = 0 })
        Host.idleFor(100)
        assertShows(pay, R.drawable.iv_pay_successed, "支付成功", "订单支付成功", "我知道了")
        pay.findViewById<View>(R.id.tvPayResultAction).performClick()
        // Once paid, the same action button closes the screen.
        assertTrue(pay.isFinishing)
    }

    private fun payResult(intent: Intent): PayResultActivity = Host.start(PayResultActivity::class.java, intent)

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    private fun assertShows(pay: Activity, image: Int, title: String, result: String, action: String) {
        // createdFromResId identifies the drawable resource the background was inflated from.
        assertEquals(image, shadowOf(pay.findViewById<View>(R.id.ivPayResult).background).createdFromResId)
        assertTrue(Host.texts(pay.findViewById(R.id.hvHeader)).contains(title))
        assertEquals(listOf(result, action), listOf(text(pay, R.id.tvPayResult), text(pay, R.id.tvPayResultAction)))
    }
}
