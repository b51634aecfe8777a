// Stands in for the kotlin-android-extensions synthetic properties of layout activity_general_web.
package kotlinx.android.synthetic.main.activity_general_web

/**
 * No view cache here, unlike the plugin: every access looks the view up again, and a missing view
 * throws.
 */
val android.app.Activity.hvHeader: com.prilatia.checkcosmetics.view.HeaderView get() = findViewById<com.prilatia.checkcosmetics.view.HeaderView>(com.prilatia.checkcosmetics.R.id.hvHeader)!!
val android.app.Activity.webview: com.prilatia.checkcosmetics.webview.view.CustomWebView get() = findViewById<com.prilatia.checkcosmetics.webview.view.CustomWebView>(com.prilatia.checkcosmetics.R.id.webview)!!
