// Stands in for the kotlin-android-extensions synthetic properties of layout activity_pay_result.
package kotlinx.android.synthetic.main.activity_pay_result

/**
 * Each getter searches the view tree on every read and throws when the view is absent, while the
 * plugin caches views in the activity.
 */
val android.app.Activity.hvHeader: com.prilatia.checkcosmetics.view.HeaderView get() = findViewById<com.prilatia.checkcosmetics.view.HeaderView>(com.prilatia.checkcosmetics.R.id.hvHeader)!!
val android.app.Activity.ivPayResult: android.widget.ImageView get() = findViewById<android.widget.ImageView>(com.prilatia.checkcosmetics.R.id.ivPayResult)!!
val android.app.Activity.tvPayResult: android.widget.TextView get() = findViewById<android.widget.TextView>(com.prilatia.checkcosmetics.R.id.tvPayResult)!!
val android.app.Activity.tvProductName: android.widget.TextView get() = findViewById<android.widget.TextView>(com.prilatia.checkcosmetics.R.id.tvProductName)!!
val android.app.Activity.tvOderNo: android.widget.TextView get() = findViewById<android.widget.TextView>(com.prilatia.checkcosmetics.R.id.tvOderNo)!!
val android.app.Activity.tvPaidAmount: android.widget.TextView get() = findViewById<android.widget.TextView>(com.prilatia.checkcosmetics.R.id.tvPaidAmount)!!
val android.app.Activity.tvPayResultAction: android.widget.TextView get() = findViewById<android.widget.TextView>(com.prilatia.checkcosmetics.R.id.tvPayResultAction)!!
