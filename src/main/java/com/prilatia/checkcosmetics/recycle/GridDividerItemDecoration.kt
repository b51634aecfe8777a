/*
 * Spaces and paints the gaps of a grid list. getItemOffsets reads each cell's column, span width
 * and row from the GridLayoutManager's span lookup and splits each gap between the two neighbours
 * so every column loses the same width. onDraw then fills the left, right and top strips of each
 * cell's decorated bounds with the paint. Under any other layout manager the list is treated as
 * one column with one row per item.
 */
package com.prilatia.checkcosmetics.recycle

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves space px between the cells of a grid (none at the outer edges) and paints the gaps
 * in color. Each column gives up the same total width, so all columns stay equally wide.
 */
class GridDividerItemDecoration(private val space: Int, color: Int) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }
    private val bounds = Rect()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view being removed has no adapter position and gets no spacing.
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0)
            return
        }
        val manager = parent.layoutManager as? GridLayoutManager
        val spanCount = manager?.spanCount ?: 1
        val lookup = manager?.spanSizeLookup
        val column = lookup?.getSpanIndex(position, spanCount) ?: 0
        val spanSize = lookup?.getSpanSize(position) ?: 1
        val row = lookup?.getSpanGroupIndex(position, spanCount) ?: position
        // Column c gets c*space/n on its left and the rest of the space after it on its right.
        val left = column * space / spanCount
        // With space 12 and four columns, columns 0 to 3 get left 0, 3, 6, 9 and right 9, 6, 3, 0:
        // each column loses 9 and each gap is 9 + 3 = 12. A cell spanning several columns takes
        // its right edge from its last column.
        val right = space - (column + spanSize) * space / spanCount
        outRect.set(left, if (row > 0) space else 0, right, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // A fully transparent color skips drawing, while the offsets are still applied.
        if (Color.alpha(paint.color) == 0) {
            return
        }
        val manager = parent.layoutManager ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            manager.getDecoratedBoundsWithMargins(child, bounds)
            // Left gap, then right gap, then the strip above the child; nothing is drawn below a
            // cell, since only rows after the first get a top offset.
            c.drawRect(bounds.left.toFloat(), bounds.top.toFloat(), child.left.toFloat(), bounds.bottom.toFloat(), paint)
            c.drawRect(child.right.toFloat(), bounds.top.toFloat(), bounds.right.toFloat(), bounds.bottom.toFloat(), paint)
            c.drawRect(child.left.toFloat(), bounds.top.toFloat(), child.right.toFloat(), child.top.toFloat(), paint)
        }
    }
}
