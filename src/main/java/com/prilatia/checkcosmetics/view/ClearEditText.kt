/*
 * Shows a clear icon in the end compound-drawable slot only while the field is focused and holds
 * text. The check is repeated on every focus and text change, and lifting a finger over the icon
 * clears the text. Start, top and bottom drawables set elsewhere are kept.
 */
package com.prilatia.checkcosmetics.view

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.prilatia.checkcosmetics.R

/**
 * EditText that shows a clear icon at its end while focused and not empty; tapping it clears
 * the text.
 */
class ClearEditText(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    AppCompatEditText(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.editTextStyle)

    // Still null while the super constructor sets the initial text.
    private val clearIcon: Drawable? = ContextCompat.getDrawable(context, R.drawable.clear_edit_icon)?.apply {
        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
    }

    init {
        updateClearIcon()
    }

    private fun updateClearIcon() {
        val icon = clearIcon ?: return
        val show = hasFocus() && !text.isNullOrEmpty()
        val drawables = compoundDrawablesRelative
        // Slots are start, top, end and bottom; the drawables are replaced only when the icon's
        // presence has to change.
        if ((drawables[2] === icon) != show) {
            setCompoundDrawablesRelative(drawables[0], drawables[1], if (show) icon else null, drawables[3])
        }
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        updateClearIcon()
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        updateClearIcon()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val icon = clearIcon
        if (event.action == MotionEvent.ACTION_UP && icon != null && compoundDrawablesRelative[2] === icon) {
            val rtl = layoutDirection == View.LAYOUT_DIRECTION_RTL
            // The icon sits at the right end, inside the padding, in left-to-right layout and at
            // the left in right-to-left layout. With width 300, right padding 10 and a 24 px icon,
            // taps from x 266 to 290 clear the text; the vertical position is not checked.
            val iconStart = if (rtl) paddingLeft else width - paddingRight - icon.bounds.width()
            if (event.x >= iconStart && event.x <= iconStart + icon.bounds.width()) {
                // Clearing triggers onTextChanged, which hides the icon; this up event is consumed
                // and not passed on to the EditText.
                setText("")
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
