// Stands in for the kotlin-android-extensions synthetic properties of layout activity_manager_my_product.
package kotlinx.android.synthetic.main.activity_manager_my_product

/**
 * Every access repeats findViewById and a missing view throws, whereas the plugin caches the view.
 */
val android.app.Activity.hvHeader: com.prilatia.checkcosmetics.view.HeaderView get() = findViewById<com.prilatia.checkcosmetics.view.HeaderView>(com.prilatia.checkcosmetics.R.id.hvHeader)!!
val android.app.Activity.srvProduct: androidx.recyclerview.widget.RecyclerView get() = findViewById<androidx.recyclerview.widget.RecyclerView>(com.prilatia.checkcosmetics.R.id.srvProduct)!!
