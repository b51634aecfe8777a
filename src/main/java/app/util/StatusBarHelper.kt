/*
 * Lays out content under a see-through status bar and paints that strip with a color or a
 * drawable, using fields set by chained with-calls and read by apply. apply first makes the system
 * bar transparent, then adds the color, then the drawable, then the drawer insets, and last the
 * optional action bar padding. Outside drawer mode, bar views go into the decor view and
 * android.R.id.content is padded down. In drawer mode, the content view is moved into a vertical
 * wrapper under a bar view. The companion holds stateless helpers for bar sizes and window flags.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout

/**
 * apply adds new views on every call, so calling it again on the same layout stacks more bar
 * views.
 */
class StatusBarHelper(private val activity: Activity) {


    // status bar color
    private var statusBarColor: Int = -1
    // status bar drawable
    private var statusBarDrawable: Drawable? = null
    // padding top action bar
    private var paddingWithActionBar = false
    // id for content drawer layout
    private var contentId: Int = 0
    // drawer layout mode
    // instead setFitSystemWindows
    private var drawerMode = false


    companion object Utils {

        fun setLightStatusBar(context: Context, isBlack: Boolean) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The visibility is assigned, not combined, so earlier flags such as LAYOUT_STABLE
                // are cleared. isBlack adds LIGHT_STATUS_BAR for dark icons. A context that is not
                // an Activity makes the cast throw.
                if (isBlack) {
                    (context as Activity).window.decorView
                            .systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                } else {
                    (context as Activity).window.decorView
                            .systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                }
            }
        }

        fun getActionBarHeight(context: Context): Int {
            var actionBarHeight = 0
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                val tv = TypedValue()
                context.theme.resolveAttribute(
                    android.R.attr.actionBarSize,
                    tv,
                    true
                )
                // Converts the theme's actionBarSize from its complex dimension to pixels, e.g.
                // 56dp at density 3 gives 168.
                actionBarHeight = TypedValue.complexToDimensionPixelSize(
                    tv.data,
                    context.resources.displayMetrics
                )
            }
            return actionBarHeight
        }

        fun getStatusBarHeight(activity: Activity): Int {
            var result = 0
            // Looks up the framework dimension by name; when none exists the id is 0 and the
            // height stays 0.
            val resourceId =
                activity.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = activity.resources.getDimensionPixelSize(resourceId)

            }
            Log.e("getStatusBarHeight", "" + result.toString())
            return result
        }

        fun setTranslucentStatusFlags(activity: Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From Lollipop the status bar becomes transparent through statusBarColor, and
                // HIDE_NAVIGATION lets content lay out under the navigation bar as well.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val window = activity.window
                    val attributes = window.attributes
                    val mask = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                    attributes.flags = attributes.flags or mask
                    window.attributes = attributes
                    window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    // This flag is needed for the two bar color assignments below to take effect.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window.statusBarColor = Color.TRANSPARENT
                    window.navigationBarColor = Color.TRANSPARENT
                } else {
                    val window = activity.window
                    val attributes = window.attributes
                    val flagStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    val flagNavigation =
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                    // KitKat has no bar color setters, so both bars only get the translucent
                    // flags.
                    attributes.flags = attributes.flags or flagStatus or flagNavigation
                    window.attributes = attributes
                }
            }
        }



        fun createHelper(activity: Activity): StatusBarHelper {
            return StatusBarHelper(activity)
        }
    }

    fun removeActionBarElevation(): StatusBarHelper{
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // The cast needs an AppCompatActivity; a null supportActionBar leaves nothing to
            // change.
            val actionBar = (activity as AppCompatActivity).supportActionBar
            actionBar?.elevation = 0F
        }
        return this
    }

    private fun applyStatusBarColorView(
        activity: Activity,
        statusBarColor: Int
    ) {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            if (drawerMode) {
                // add color status bar. Apply for drawer
                val contentView = activity.findViewById<ViewGroup>(android.R.id.content)
                // The first child of the content frame must be a DrawerLayout, or the cast below
                // throws.
                val drawerLayout = contentView.getChildAt(0)
                val mContainer = LinearLayout(activity)
                mContainer.orientation = LinearLayout.VERTICAL
                val statusBarView =
                    View(activity)
                val lParams =
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getStatusBarHeight(activity)
                    )
                statusBarView.setBackgroundColor(statusBarColor)

                mContainer.addView(statusBarView, lParams)


                val drawer = drawerLayout as DrawerLayout
                // contentId must name a direct child of the drawer. It is detached and placed
                // below the bar view with its own layout params.
                val content = activity.findViewById<View>(contentId)
                drawer.removeView(content)
                mContainer.addView(content, content.layoutParams)


                // Index 0 puts the wrapper beneath the drawer panels in drawing order.
                drawer.addView(mContainer, 0)
            } else {
                // add custom view in status bar
                this.activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)
                    .setPadding(
                        0,
                        getStatusBarHeight(this.activity),
                        0,
                        0
                    )

                // The padding above keeps content out from under the transparent bar. From
                // Lollipop the window paints the color itself, replacing the transparent color set
                // earlier in apply.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.window.statusBarColor = statusBarColor
                } else {

                    // Before Lollipop, a colored view of status bar height is added to the decor
                    // view so it fills the strip the padding left empty.
                    val decorView = this.activity.window.decorView as ViewGroup

                    val statusBarView =
                        View(activity)
                    val lParams =
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            getStatusBarHeight(activity)
                        )
                    statusBarView.setBackgroundColor(statusBarColor)
                    decorView.addView(statusBarView, lParams)

                }
            }
        }
    }

    // add drawable for status bar
    private fun addDrawableView(
        activity: Activity,
        statusBarDrawable: Drawable
    ) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusBarView =
                View(activity)
            val lParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getStatusBarHeight(activity)
            )
            // The background setter needs API 16; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                statusBarView.background = statusBarDrawable
            } else {
                statusBarView.setBackgroundDrawable(statusBarDrawable)
            }

            if (drawerMode) {

                val contentView = activity.findViewById<ViewGroup>(android.R.id.content)
                // Same wrapping as the color path, so a DrawerLayout must again be the first
                // child.
                val drawerLayout = contentView.getChildAt(0)


                val mContainer = LinearLayout(activity)
                mContainer.orientation = LinearLayout.VERTICAL
                mContainer.addView(statusBarView, lParams)


                val drawer = drawerLayout as DrawerLayout
                val content = activity.findViewById<View>(contentId)
                // With a status bar color too, the content already sits in that color's wrapper.
                (content.parent as ViewGroup).removeView(content)
                mContainer.addView(content, content.layoutParams)


                drawer.addView(mContainer, 0)
            } else {


                val rootView = this.activity.window.decorView as ViewGroup
                // Added after any pre-Lollipop color view, the drawable view draws on top of it.
                // The padding repeats the same height.
                rootView.addView(statusBarView, lParams)

                this.activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)
                    .setPadding(
                        0,
                        getStatusBarHeight(this.activity),
                        0,
                        0
                    )

            }
        }
    }

    // add feature setFitSystemWindow
    // only use inside into drawer layout and should have valid content id
    private fun applyFitsSystemWindows(activity: Activity) {
        val contentView = activity.findViewById<ViewGroup>(android.R.id.content)
        // getChildAt returns null for an empty content frame, and the check below then does
        // nothing.
        val drawerLayout: View? = contentView.getChildAt(0)

        if (drawerLayout != null && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // fitsSystemWindows makes the drawer take the status bar inset as padding. With
            // clipToPadding off, its children still draw into that strip behind the bar.
            drawerLayout.fitsSystemWindows = true
            if (drawerLayout is DrawerLayout)
                drawerLayout.clipToPadding = false
        }
    }


    // set transparent background in status bar
    private fun setTransparentStatusBar(activity: Activity) {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val decorView = activity.window.decorView

                // Clearing the translucent flag and setting layout fullscreen and stable lets
                // content extend under the bar. The background flag is needed for the transparent
                // statusBarColor to apply.
                activity.window
                    .clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

                activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

                activity.window.statusBarColor = Color.TRANSPARENT

            } else {
                val window = activity.window
                val attributes = window.attributes
                // KitKat has no statusBarColor, so only the translucent flag is set; any color
                // comes from views added later.
                attributes.flags =
                    attributes.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                window.attributes = attributes
            }
        }
    }

    fun getStatusBarColor(): Int {
        return statusBarColor
    }

    fun getStatusBarDrawable(): Drawable? {
        return statusBarDrawable
    }

    fun isPaddingWithActionBar(): Boolean {
        return paddingWithActionBar
    }

    fun isDrawerMode(): Boolean {
        return drawerMode
    }

    fun setStatusBarColor(statusBarColor: Int) {
        this.statusBarColor = statusBarColor
    }


    fun withStatusBarColor(statusBarColor: Int): StatusBarHelper {
        this.statusBarColor = statusBarColor
        return this
    }

    fun withStatusBarDrawable(statusBarDrawable: Drawable?): StatusBarHelper {
        this.statusBarDrawable = statusBarDrawable
        return this
    }

    /**
     * contentID is read only in drawer mode. It must be the id of the view to move under the bar
     * view.
     */
    fun withDrawerLayout(drawerLayout: Boolean, contentID: Int): StatusBarHelper {
        this.drawerMode = drawerLayout
        this.contentId = contentID
        return this
    }

    fun withPaddingWithActionBar(paddingWithActionBar: Boolean): StatusBarHelper {
        this.paddingWithActionBar = paddingWithActionBar
        return this
    }

    /**
     * The order matters. The transparent setup runs first, so the Lollipop color step overrides
     * its color. The action bar padding runs last, so it replaces the status-bar-only padding.
     */
    fun apply() {
        setTransparentStatusBar(activity)

        // -1 marks no color. Opaque white is also the int -1, so passing it counts as unset.
        if (statusBarColor != -1) {
            applyStatusBarColorView(activity, statusBarColor)
        }

        statusBarDrawable?.apply {
            addDrawableView(activity, this)
        }

        if (drawerMode) {
            applyFitsSystemWindows(activity)
        }


        if (paddingWithActionBar) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Example: a 72px status bar and a 168px action bar give 240px of top padding.
                // This step also applies in drawer mode.
                activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)
                    .setPadding(
                        0,
                        getStatusBarHeight(this.activity) + getActionBarHeight(
                            this.activity
                        ),
                        0,
                        0
                    )
            }
        }
    }
}
