/*
 * Draws a divider drawable between the items of a RecyclerView that uses a linear layout manager.
 * The constructor loads R.drawable.divider and checks the orientation. After that, getItemOffsets
 * reserves one divider's intrinsic size after each item, and onDraw paints the divider into that
 * gap for every attached child. There is no public setter, so the orientation fixed at
 * construction decides both the spacing and which draw routine runs.
 */
package com.prilatia.checkcosmetics.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prilatia.checkcosmetics.R

class RecycleViewDecoration(private val context: Context, orientation: Int) :
    RecyclerView.ItemDecoration() {
    /**
     * Assigned once in init. Every offset and draw call reads it with !!, and one instance is
     * re-bounded and drawn again for each child.
     */
    private var divider: Drawable? = null
    private var orientation = 0 //列表的方向：LinearLayoutManager.VERTICAL或LinearLayoutManager.HORIZONTAL


    companion object {
        //系统自带的属性值
        @JvmField
        val VERTICAL = LinearLayoutManager.VERTICAL
        @JvmField
        val HORIZONTAL = LinearLayoutManager.HORIZONTAL
    }

    /**
     * Used for a vertical list. It draws a strip across the parent's padded width just under each
     * child; e.g. a child with bottom 200, bottomMargin 8 and a 2px-high divider gets bounds top
     * 208 and bottom 210.
     */
    private fun drawHorizontalDivider(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val layoutParams = child.layoutParams as RecyclerView.LayoutParams
            val top = child.bottom + layoutParams.bottomMargin
            val bottom = top + divider!!.intrinsicHeight
            divider!!.setBounds(left, top, right, bottom)
            divider!!.draw(c)
        }
    }

    /**
     * Used for a horizontal list. It draws a strip over the parent's padded height just right of
     * each child; e.g. right 300, rightMargin 0 and a 4px-wide divider give left 300 and right
     * 304.
     */
    private fun drawVerticalDivider(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val top = parent.paddingTop
        val bottom = parent.height - parent.paddingBottom
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val layoutParams = child.layoutParams as RecyclerView.LayoutParams
            val left = child.right + layoutParams.rightMargin
            val right = left + divider!!.intrinsicWidth
            divider!!.setBounds(left, top, right, bottom)
            divider!!.draw(c)
        }
    }

    private fun setOrientation(orientation: Int) {
        // Anything other than the two LinearLayoutManager constants throws
        // IllegalArgumentException during construction.
        require(orientation == HORIZONTAL || orientation == VERTICAL) { "invalid orientation" }
        this@RecycleViewDecoration.orientation = orientation
    }


    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Space on the side where onDraw puts the divider: right of each item in a horizontal
        // list, below it in a vertical one.
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            // Indexed assignment compiles to Rect.set(left, top, right, bottom), so only the right
            // edge gets the divider's width.
            outRect[0, 0, divider!!.intrinsicWidth] = 0
        } else {
            outRect[0, 0, 0] = divider!!.intrinsicHeight
        }
    }

    /**
     * Item decorations' onDraw paints beneath the item views, so the divider shows only in the gap
     * that getItemOffsets left.
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            drawVerticalDivider(c, parent, state)
        } else {
            drawHorizontalDivider(c, parent, state)
        }
    }

    /**
     * Runs after the property initializers above, so orientation is first 0 and then replaced by
     * the checked constructor value.
     */
    init {
        divider = context.resources.getDrawable(R.drawable.divider)
        setOrientation(orientation)
    }


}
