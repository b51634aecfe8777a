/*
 * Wraps whatever adapter is set in an adapter that lists the registered header views first, the
 * inner adapter's items next and the footer views last. Headers and footers are held by the outer
 * view, so they survive adapter swaps. Adding one, or any change the inner adapter reports,
 * refreshes the whole wrapper, since every later position shifts. Each header and footer gets its
 * own view type, which onCreateViewHolder maps back to its view, and inner holders resolve their
 * inner position through findRelativeAdapterPositionIn.
 */
package com.prilatia.checkcosmetics.recycle

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView that shows header views before and footer views after its adapter's items.
 */
class WrapRecyclerView : RecyclerView {

    private val headerViews = mutableListOf<View>()
    private val footerViews = mutableListOf<View>()
    private var wrapAdapter: WrapAdapter? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Before an adapter is set there is no wrapper to notify; the view is counted once an adapter
     * is set.
     */
    fun addHeaderView(view: View) {
        headerViews.add(view)
        wrapAdapter?.notifyDataSetChanged()
    }

    fun addFooterView(view: View) {
        footerViews.add(view)
        wrapAdapter?.notifyDataSetChanged()
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        // Detaches the observer from the old inner adapter so that adapter's later changes no
        // longer refresh this list.
        wrapAdapter?.release()
        wrapAdapter = if (adapter == null) null else WrapAdapter(adapter)
        super.setAdapter(wrapAdapter)
    }

    /**
     * Headers use view types counted up from Int.MIN_VALUE, footers from HEADER_TYPE + FOOTER_OFFSET.
     */
    private inner class WrapAdapter(private val inner: Adapter<*>) : Adapter<ViewHolder>() {

        /**
         * Every inner change becomes a full refresh of the wrapper, because the reported ranges
         * would otherwise have to be shifted by the header count.
         */
        private val observer = object : AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = notifyDataSetChanged()
        }

        init {
            inner.registerAdapterDataObserver(observer)
        }

        fun release() = inner.unregisterAdapterDataObserver(observer)

        override fun getItemCount(): Int = headerViews.size + inner.itemCount + footerViews.size

        override fun getItemViewType(position: Int): Int {
            val innerPosition = position - headerViews.size
            return when {
                innerPosition < 0 -> HEADER_TYPE + position
                innerPosition < inner.itemCount -> inner.getItemViewType(innerPosition)
                else -> HEADER_TYPE + FOOTER_OFFSET + innerPosition - inner.itemCount
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Header i has type Int.MIN_VALUE + i and footer j has Int.MIN_VALUE + 2^20 + j, so
            // the subtraction gives i or 2^20 + j. An inner type such as 0 wraps to Int.MIN_VALUE,
            // which lies in neither range and falls through to the inner adapter. Inner view types
            // must therefore stay outside these two blocks.
            val index = viewType - HEADER_TYPE
            val view = when {
                index in headerViews.indices -> headerViews[index]
                index - FOOTER_OFFSET in footerViews.indices -> footerViews[index - FOOTER_OFFSET]
                else -> return inner.onCreateViewHolder(parent, viewType)
            }
            // A view inflated inside another layout must leave it before the list can hold it.
            (view.parent as? ViewGroup)?.removeView(view)
            // Views added without layout params get the full width and their own height.
            if (view.layoutParams == null) {
                view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            }
            return object : ViewHolder(view) {}
        }

        @Suppress("UNCHECKED_CAST")
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val innerPosition = position - headerViews.size
            // Header and footer holders need no binding.
            if (innerPosition >= 0 && innerPosition < inner.itemCount) {
                // Binding through the inner adapter lets its holders read their own position.
                (inner as Adapter<ViewHolder>).bindViewHolder(holder, innerPosition)
            }
        }

        override fun findRelativeAdapterPositionIn(adapter: Adapter<out ViewHolder>, viewHolder: ViewHolder,
                                                   localPosition: Int): Int {
            if (adapter === inner) {
                // With two headers, list position 5 is inner position 3, and positions on headers
                // or footers give NO_POSITION.
                val innerPosition = localPosition - headerViews.size
                return if (innerPosition >= 0 && innerPosition < inner.itemCount) innerPosition else NO_POSITION
            }
            return super.findRelativeAdapterPositionIn(adapter, viewHolder, localPosition)
        }
    }

    private companion object {
        const val HEADER_TYPE = Int.MIN_VALUE
        const val FOOTER_OFFSET = 1 shl 20
    }
}
