/*
 * Binds each entry of a nullable mutable list into holders built from the one layout a subclass
 * names, and turns a tap on a row into a callback with the row's list position and item id.
 * Subclasses supply layoutId and bind. The listener is read on every tap, so it may be set or
 * replaced at any time.
 */
package com.prilatia.checkcosmetics.recycle

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.prilatia.checkcosmetics.ViewHolder

/**
 * Adapter over a list with one item layout; a tap reports the item's position in the list.
 */
abstract class BaseRecyclerAdapter<T>(protected val context: Context, protected val data: MutableList<T>?) :
    RecyclerView.Adapter<ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, id: Long)
    }

    private var itemClickListener: OnItemClickListener? = null

    /** Layout inflated for every item. */
    protected abstract val layoutId: Int

    /** Fills the holder's views with item, found at position in data. */
    protected abstract fun bind(holder: ViewHolder, item: T, position: Int)

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    /**
     * A null list counts as empty, so onBindViewHolder is never reached and its non-null assertion
     * never runs on a null list.
     */
    override fun getItemCount(): Int = data?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder.createViewHolder(context, parent, layoutId)
        holder.itemView.setOnClickListener { view ->
            // The position in data, also when a wrapping adapter puts headers in front.
            val position = holder.bindingAdapterPosition
            // NO_POSITION is returned for a holder that is being removed or not yet laid out; the
            // size check drops taps on rows whose data shrank since the last layout.
            if (position != RecyclerView.NO_POSITION && position < itemCount) {
                itemClickListener?.onItemClick(view, position, getItemId(position))
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bind(holder, data!![position], position)
    }
}
