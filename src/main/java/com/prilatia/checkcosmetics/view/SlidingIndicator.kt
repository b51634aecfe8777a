/*
 * Shows a horizontal row of small indicator views, one per page, and marks one as selected. Styled
 * attributes supply the indicator drawable and a side margin. setCount rebuilds the children, and
 * each child gets its own drawable copy so that selection state stays per view. selectPosition
 * then toggles isSelected. setCount has to come first, because the indicators array starts empty.
 */
package com.prilatia.checkcosmetics.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.prilatia.checkcosmetics.R

class SlidingIndicator @JvmOverloads constructor(context: Context,
                                                 attrs: AttributeSet?) : LinearLayout(context, attrs){

    /**
     * Holds the same View objects that are added as children. setCount replaces it as a whole.
     */
    private var indicators: Array<View > = arrayOf()
    private var indicatorDrawable: Drawable
    private var indicatorMargin = 0
    private var count = 0
    private var selectedPosition = 0
    private val inflater: LayoutInflater

    /**
     * 指示器滑动到指定position
     */
    @Synchronized
    fun selectPosition(pos: Int) {
        // Walks every index from count-1 down to 0 and selects only the one that matches; e.g.
        // with count 3 and pos 1, views 0 and 2 are cleared and view 1 is set. A pos outside
        // 0..count-1 leaves all of them cleared.
        selectedPosition = pos
        var i = count - 1
        while (i >= 0) {
            val isSelect = selectedPosition == i
            indicators[i].isSelected = isSelect
            i--
        }
    }

    /**
     * super lays out the row first, and then every child is measured again at exactly the
     * drawable's intrinsic width and height, whatever its layout params say.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val count = childCount
        val w = indicatorDrawable.intrinsicWidth
        val h = indicatorDrawable.intrinsicHeight
        for (i in 0 until count) {
            val indicator = getChildAt(i)
            val widthSpec = MeasureSpec.makeMeasureSpec(w,
                    MeasureSpec.EXACTLY)
            val heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
            indicator.measure(widthSpec, heightSpec)
        }
    }

    /**
     * 设置指示器至少几个
     *
     * @param count
     */
    @Synchronized
    fun setCount(count: Int) {
        this.count = count
        // Clears the old row so that repeated calls replace the indicators instead of adding to
        // them.
        removeAllViews()
        val w = indicatorDrawable.intrinsicWidth
        val h = indicatorDrawable.intrinsicHeight
        indicators = Array(count) { View(context) }
        for (i in 0 until count) {
            // A new drawable from the shared constant state gives each view its own state, so
            // selecting one indicator does not change the look of the others.
            indicators[i].background = indicatorDrawable.constantState!!.newDrawable()
            var lp = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            lp.width = w
            lp.height = h
            // The margin is applied on both sides, so neighbouring indicators end up 2 ×
            // indicatorMargin apart.
            lp.setMargins(indicatorMargin, 0, indicatorMargin, 0)
            lp.gravity = Gravity.CENTER_VERTICAL
            addView(indicators[i], lp)
        }
    }

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.indicator)
        val drawable = ta.getDrawable(R.styleable.indicator_indicator)
        indicatorDrawable = if (drawable != null) {
            drawable
        } else {
            ColorDrawable()
        }
        // The dimension comes back in pixels as a float and toInt truncates it; it defaults to 0
        // when the attribute is absent.
        indicatorMargin = ta.getDimension(R.styleable.indicator_indicator_margin, 0f).toInt()
        inflater = LayoutInflater.from(context)
        ta.recycle()
        // Always horizontal, whatever orientation the XML sets, because init runs after
        // LinearLayout reads its attributes.
        orientation = HORIZONTAL
    }
}
