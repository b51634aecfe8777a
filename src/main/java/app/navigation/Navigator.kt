/*
 * Starts the app's screens with explicit intents, each helper packing the extra keys its target
 * screen reads, such as "url", "orderId" and "payResult". Every method launches at once and
 * returns nothing, so the caller passes whatever context it holds and the target activity takes
 * over.
 */
package app.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.prilatia.checkcosmetics.activity.ChooseBrandActivity
import com.prilatia.checkcosmetics.activity.GeneralWebActivity
import com.prilatia.checkcosmetics.activity.LoginActivity
import com.prilatia.checkcosmetics.activity.PayResultActivity
import com.prilatia.checkcosmetics.bean.WXPayBean

object Navigator {

    /**
     * isFromIdentification is always true here; only type changes from call to call.
     */
    fun openChooseBrand(activity: Activity, type: String) {
        activity.startActivity(
            Intent(activity, ChooseBrandActivity::class.java).apply {
                putExtra("isFromIdentification", true)
                putExtra("type", type)
            }
        )
    }

    fun openGeneralWeb(activity: Activity, url: String?) {
        activity.startActivity(
            Intent(activity, GeneralWebActivity::class.java).apply {
                putExtra("url", url)
            }
        )
    }

    /**
     * Starting an activity from a non-Activity context, such as the application, needs
     * FLAG_ACTIVITY_NEW_TASK, so this variant sets it and openGeneralWeb does not.
     */
    fun openGeneralWebFromContext(context: Context, url: String?) {
        context.startActivity(
            Intent(context, GeneralWebActivity::class.java).apply {
                putExtra("url", url)
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        )
    }

    fun openLogin(activity: Activity) {
        activity.startActivity(Intent(activity, LoginActivity::class.java))
    }

    /**
     * Sends payResult as false together with the WeChat payment bean, while openPayResult sends
     * true and no bean; both use the orderId key.
     */
    fun openPayResultWithWeChat(activity: Activity, orderId: String, wxPayBean: WXPayBean) {
        activity.startActivity(
            Intent(activity, PayResultActivity::class.java).apply {
                putExtra("orderId", orderId)
                putExtra("payResult", false)
                putExtra("wxPayBean", wxPayBean)
            }
        )
    }

    fun openPayResult(activity: Activity, orderId: String) {
        activity.startActivity(
            Intent(activity, PayResultActivity::class.java).apply {
                putExtra("orderId", orderId)
                putExtra("payResult", true)
            }
        )
    }
}
