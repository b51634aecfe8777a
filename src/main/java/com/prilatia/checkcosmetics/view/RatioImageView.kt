/*
 * Image view that derives one measured side from the other by a float ratio. The ratio and the
 * adjust-width flag come from XML attributes or from the property setters, and each setter change
 * triggers a new layout. With adjust-width off, height = content width × ratio. With it on, width
 * = content height × ratio. Size changes are forwarded to an optional listener after the base
 * handling.
 */
package com.prilatia.checkcosmetics.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.View.MeasureSpec
import androidx.appcompat.widget.AppCompatImageView
import com.prilatia.checkcosmetics.R

class RatioImageView : AppCompatImageView {
    /**
     * A value of 0 means no ratio, so onMeasure falls back to normal image measuring.
     */
    private var aspectRatioValue: Float = 0f
    private var adjustWidthValue: Boolean = false
    var aspectRatio: Float
        get() = aspectRatioValue
        set(aspectRatio) {
            // Zero or negative values are ignored, so the setter cannot turn the ratio off again.
            // An unchanged value skips the new layout.
            if (aspectRatio > 0 && aspectRatioValue != aspectRatio) {
                aspectRatioValue = aspectRatio
                requestLayout()
                invalidate()
            }
        }
    var isAdjustWidth: Boolean
        get() = adjustWidthValue
        set(isAdjustWidth) {
            if (adjustWidthValue != isAdjustWidth) {
                adjustWidthValue = isAdjustWidth
                requestLayout()
                invalidate()
            }
        }
    private var sizeChangedListener: OnSizeChangedListener? = null

    /**
     * A null context throws here because of the !! operator.
     */
    constructor(context: Context?) : super(context!!) {
        loadAttributes(null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        loadAttributes(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int)
            : super(context!!, attrs, defStyle) {
        loadAttributes(attrs)
    }

    interface OnSizeChangedListener {
        fun onSizeChanged(view: RatioImageView?, w: Int, h: Int,
                          oldw: Int, oldh: Int)
    }

    fun setOnSizeChangedListener(onSizeChangedListener: OnSizeChangedListener?) {
        sizeChangedListener = onSizeChangedListener
    }

    /**
     * Without attrs the defaults stay at ratio 0 and no width adjustment.
     */
    private fun loadAttributes(attrs: AttributeSet?) {
        val context = context
        if (attrs != null && context != null) {
            val ta = context.obtainStyledAttributes(attrs,
                    R.styleable.RatioImageView)
            if (ta != null) {
                aspectRatioValue = ta.getFloat(R.styleable.RatioImageView_ratio, 0f)
                adjustWidthValue = ta.getBoolean(R.styleable.RatioImageView_adjustWidth, false)
                ta.recycle()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int,
                           heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // The ratio applies only when the width spec is AT_MOST or EXACTLY. An UNSPECIFIED width
        // uses default measuring even in adjust-width mode.
        if (aspectRatio <= 0 || !(widthMode == MeasureSpec.AT_MOST
                        || widthMode == MeasureSpec.EXACTLY)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val minWidth = paddingLeft + paddingRight
        val minHeight = paddingTop + paddingBottom
        val width: Int
        val height: Int
        // Example: height 200 with 10px top and bottom padding leaves 180; a ratio of 1.5 gives
        // 270 plus the horizontal padding.
        if (isAdjustWidth) {
            height = RatioImageView.resolveSize(
                    minHeight,
                    heightMeasureSpec, 0)
            width = ((height - paddingTop - paddingBottom)
                    * aspectRatio).toInt() + paddingLeft + paddingRight
        } else {
            // Example: an EXACTLY width of 300 with no padding and a ratio of 0.5 gives a height
            // of 150.
            width = RatioImageView.resolveSize(
                    minWidth,
                    widthMeasureSpec, 0)
            height = ((width - paddingLeft - paddingRight)
                    * aspectRatio).toInt() + paddingTop + paddingBottom
        }
        setMeasuredDimension(width, height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // No listener set means the callback is skipped.
        sizeChangedListener?.
                onSizeChanged(this, w, h, oldw, oldh)
    }

    companion object {
        /**
         * Like View.resolveSizeAndState. An AT_MOST spec smaller than size sets the too-small flag.
         */
        fun resolveSize(size: Int, measureSpec: Int,
                        childMeasuredState: Int): Int {
            val specMode = MeasureSpec.getMode(measureSpec)
            val specSize = MeasureSpec.getSize(measureSpec)
            val result: Int
            when (specMode) {
                // Example: a size of 20 with an AT_MOST limit of 15 returns 15 with the too-small
                // flag set.
                MeasureSpec.AT_MOST -> result = if (specSize < size) {
                    specSize or View.MEASURED_STATE_TOO_SMALL
                } else {
                    size
                }
                MeasureSpec.EXACTLY -> result = specSize
                MeasureSpec.UNSPECIFIED -> result = size
                else -> result = size
            }
            // Only the state bits of childMeasuredState are merged in. onMeasure passes 0, so
            // nothing is added there.
            return result or (View.MEASURED_STATE_MASK and childMeasuredState)
        }
    }
}
