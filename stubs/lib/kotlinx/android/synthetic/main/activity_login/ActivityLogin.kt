// Stands in for the kotlin-android-extensions synthetic properties of layout activity_login.
package kotlinx.android.synthetic.main.activity_login

/**
 * These getters repeat findViewById on every access and throw a NullPointerException when the
 * layout lacks the id, while the plugin's properties look each view up once and cache it in the
 * activity.
 */
val android.app.Activity.hvHeader: com.prilatia.checkcosmetics.view.HeaderView get() = findViewById<com.prilatia.checkcosmetics.view.HeaderView>(com.prilatia.checkcosmetics.R.id.hvHeader)!!
val android.app.Activity.cetMobile: android.widget.EditText get() = findViewById<android.widget.EditText>(com.prilatia.checkcosmetics.R.id.cetMobile)!!
val android.app.Activity.cetVerificationCode: android.widget.EditText get() = findViewById<android.widget.EditText>(com.prilatia.checkcosmetics.R.id.cetVerificationCode)!!
val android.app.Activity.rlVerificationCode: android.widget.RelativeLayout get() = findViewById<android.widget.RelativeLayout>(com.prilatia.checkcosmetics.R.id.rlVerificationCode)!!
val android.app.Activity.ivVerificationCode: android.widget.ImageView get() = findViewById<android.widget.ImageView>(com.prilatia.checkcosmetics.R.id.ivVerificationCode)!!
val android.app.Activity.vVerificationCode: android.view.View get() = findViewById<android.view.View>(com.prilatia.checkcosmetics.R.id.vVerificationCode)!!
val android.app.Activity.tvLogin: android.widget.TextView get() = findViewById<android.widget.TextView>(com.prilatia.checkcosmetics.R.id.tvLogin)!!
val android.app.Activity.llAgreement: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(com.prilatia.checkcosmetics.R.id.llAgreement)!!
val android.app.Activity.cbCheckbox: android.widget.CheckBox get() = findViewById<android.widget.CheckBox>(com.prilatia.checkcosmetics.R.id.cbCheckbox)!!
val android.app.Activity.tvPlatformPolicy: android.widget.TextView get() = findViewById<android.widget.TextView>(com.prilatia.checkcosmetics.R.id.tvPlatformPolicy)!!
