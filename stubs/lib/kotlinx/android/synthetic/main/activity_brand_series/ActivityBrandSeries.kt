// Stands in for the kotlin-android-extensions synthetic properties of layout activity_brand_series.
package kotlinx.android.synthetic.main.activity_brand_series

/**
 * Each read calls findViewById again and throws when the view is missing, whereas the plugin
 * caches each view per activity.
 */
val android.app.Activity.hvHeader: com.prilatia.checkcosmetics.view.HeaderView get() = findViewById<com.prilatia.checkcosmetics.view.HeaderView>(com.prilatia.checkcosmetics.R.id.hvHeader)!!
val android.app.Activity.wrvBrandProjects: com.prilatia.checkcosmetics.recycle.WrapRecyclerView get() = findViewById<com.prilatia.checkcosmetics.recycle.WrapRecyclerView>(com.prilatia.checkcosmetics.R.id.wrvBrandProjects)!!
