/*
 * Composite header bar inflated from a layout, with a back button, a title, a right image button,
 * a right text view and a bottom line. init styles them once from the HeaderView attributes, and
 * the public setters change the same child views later. Three properties expose the right button,
 * the right text and the line. Assigning one of them replaces only the stored reference, not the
 * inflated child, so later setter calls act on the new view.
 */
package com.prilatia.checkcosmetics.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.prilatia.checkcosmetics.R

class HeaderView(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    private var leftButton: ImageButton
    private var titleView: TextView
    private var rightButton: ImageButton
    private var rightTextView: TextView
    private var lineView: View
    private var headerLayout: RelativeLayout
    /**
     * The setter stores a new reference only; the inflated child stays in the layout and no longer
     * receives setter calls.
     */
    var ibRightButton: ImageButton
        get() = rightButton
        set(ibRightButton) {
            rightButton = ibRightButton
        }
    var tvRightText: TextView
        get() = rightTextView
        set(tvRightText) {
            rightTextView = tvRightText
        }
    var vLine: View
        get() = lineView
        set(vLine) {
            lineView = vLine
        }

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.header_layout, this)
        leftButton = findViewById(R.id.ivBack)
        titleView = findViewById(R.id.tvTitle)
        rightTextView = findViewById(R.id.tvAction)
        rightButton = findViewById(R.id.ibRightButton)
        lineView = findViewById(R.id.vLine)
        headerLayout = findViewById(R.id.rlHeader)

        // The typed array is read for the rest of init and recycled at its end, so no attribute
        // may be read after that recycle.
        val a = this.context.obtainStyledAttributes(attrs, R.styleable.HeaderView)
        // The background may be a drawable or a color. A resource id wins; otherwise it is read as
        // a color, defaulting to white.
        val bgResId = a.getResourceId(R.styleable.HeaderView_hvHeaderBackground, 0)
        if (bgResId > 0) {
            headerLayout.setBackgroundResource(bgResId)
        } else {
            headerLayout.setBackgroundColor(a.getColor(R.styleable.HeaderView_hvHeaderBackground, resources.getColor(android.R.color.white)))
        }
        val title = a.getString(R.styleable.HeaderView_hvTitleText)
        // A missing or empty title leaves whatever text the layout gives the title view.
        if (!TextUtils.isEmpty(title)) {
            setHeaderTitle(title)
        }
        titleView.setTextColor(a.getColor(R.styleable.HeaderView_hvTitleTextColor, resources.getColor(android.R.color.black)))
        // The 16dp default is converted to pixels and passed with a PX unit so it is not scaled
        // twice; at density 2.0 it becomes 32px.
        val defaultTitleTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(R.styleable.HeaderView_hvTitleTextSize, defaultTitleTextSize).toFloat())
        val rightText = a.getString(R.styleable.HeaderView_hvRightText)
        if (!TextUtils.isEmpty(rightText)) {
            setRightText(rightText)
        }
        rightTextView.setTextColor(a.getColor(R.styleable.HeaderView_hvRightTextColor, resources.getColor(android.R.color.white)))
        // The 14dp default becomes 42px at density 3.0.
        val defaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, resources.displayMetrics).toInt()
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(R.styleable.HeaderView_hvRightTextSize, defaultTextSize).toFloat())
        lineView.setBackgroundColor(a.getColor(R.styleable.HeaderView_hvBottomLineColor, resources.getColor(R.color.line_color)))
        // Visibility attributes are applied as raw ints, so they must hold View.VISIBLE, INVISIBLE
        // or GONE. By default the line, right text and right button are hidden and the back button
        // is shown.
        lineView.visibility = a.getInt(R.styleable.HeaderView_hvBottomLineVisible, View.GONE)
        rightTextView.visibility = a.getInt(R.styleable.HeaderView_hvRightTextVisible, View.GONE)
        rightButton.visibility = a.getInt(R.styleable.HeaderView_hvRightButtonVisible, View.GONE)
        leftButton.visibility = a.getInt(R.styleable.HeaderView_hvLeftButtonVisible, View.VISIBLE)
        // A resource id of 0 means the attribute is unset, so the layout's own drawable is kept.
        val rightResId = a.getResourceId(R.styleable.HeaderView_hvRightButtonDrawable, 0)
        if (rightResId > 0) {
            rightButton.setImageDrawable(resources.getDrawable(rightResId))
        }
        val rightTextResId = a.getResourceId(R.styleable.HeaderView_hvRightTextDrawable, 0)
        if (rightTextResId > 0) {
            rightTextView.background = resources.getDrawable(rightTextResId)
        }
        val leftResId = a.getResourceId(R.styleable.HeaderView_hvLeftButtonDrawable, 0)
        if (leftResId > 0) {
            leftButton.setImageDrawable(resources.getDrawable(leftResId))
        }
        a.recycle()

    }

    /**
     * Empty or null input is ignored, so this cannot clear the title.
     */
    fun setHeaderTitle(title: String?) {
        if (!TextUtils.isEmpty(title)) {
            titleView.text = title
        }
    }

    fun setHeaderTitleTextColor(color: Int) {
        titleView.setTextColor(color)
    }

    fun setHeaderTitleTextSize(size: Int) {
        // The textSize property reads the value as sp, unlike init, which applies pixels; for
        // example, 16 gives 16sp.
        titleView.textSize = size.toFloat()
    }

    fun setLeftButtonClickListener(listener: View.OnClickListener?) {
        leftButton.setOnClickListener(listener)
    }

    fun setLeftButtonResource(resId: Int) {
        // Sets the background, while the XML attribute in init sets the image drawable instead.
        leftButton.setBackgroundResource(resId)
    }

    /**
     * Expects a View visibility constant, not a boolean-like flag.
     */
    fun setLineVisible(isVisible: Int) {
        lineView.visibility = isVisible
    }

    fun setRightButtonClickListener(clickListener: View.OnClickListener?) {
        rightButton.setOnClickListener(clickListener)
    }

    fun setRightButtonVisible(isVisible: Int) {
        rightButton.visibility = isVisible
    }

    /**
     * Empty or null input is ignored, so the right text cannot be cleared here.
     */
    fun setRightText(rightText: String?) {
        if (!TextUtils.isEmpty(rightText)) {
            rightTextView.text = rightText
        }
    }

    fun setRightTextViewClickListener(clickListener: View.OnClickListener?) {
        rightTextView.setOnClickListener(clickListener)
    }
}
