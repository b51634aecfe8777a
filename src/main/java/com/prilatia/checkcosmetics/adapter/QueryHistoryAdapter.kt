/*
 * Lists past queries in a RecyclerView and reports a tapped row's position to a PositionListener.
 * Each row shows a brand's English name followed by its batch code. Views are inflated from
 * item_query_history and cached in ViewHolder. Binding fills the text and sets a fresh click
 * handler each time.
 */
package com.prilatia.checkcosmetics.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callback.PositionListener
import com.prilatia.checkcosmetics.R
import com.prilatia.checkcosmetics.bean.BrandInfoBean

class QueryHistoryAdapter(context: Context, private val histories: MutableList<BrandInfoBean>) : RecyclerView.Adapter<QueryHistoryAdapter.ViewHolder>() {
    var context: Context

    init {
        this.context = context
    }

    /**
     * Null until setOnItemClickListener is called; taps before then are ignored.
     */
    private var itemClickListener: PositionListener? = null

    fun setOnItemClickListener(itemClickListener: PositionListener) {
        this.itemClickListener = itemClickListener
    }

    override fun onBindViewHolder(holder: QueryHistoryAdapter.ViewHolder, position: Int) {
        val bean: BrandInfoBean = histories.get(position)
        // For example, name_en "Foo" and batch_code "1A2B" give "Foo:  1A2B", with two spaces
        // after the colon; a null field is printed as "null" by string concatenation.
        holder.historyText.setText(bean?.name_en + ":  " + bean.batch_code)
        // The handler is replaced on every bind, so a recycled row reports the position it was
        // last bound to.
        holder.container.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (itemClickListener != null) {
                    itemClickListener?.onPositionSelected(position)
                }
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QueryHistoryAdapter.ViewHolder {
        val view: View = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_query_history, parent, false)
        return QueryHistoryAdapter.ViewHolder(view)
    }

    /**
     * The size is read from the list on each call, so a caller can change histories and then
     * notify the adapter for the change to show.
     */
    override fun getItemCount(): Int {
        return histories.size
    }

    class ViewHolder : RecyclerView.ViewHolder {
        var container: LinearLayout
        var historyText: TextView

        constructor(itemView: View) : super(itemView) {
            // item_query_history must have llContainer as a LinearLayout and tvQueryHistory as a
            // TextView.
            container = itemView.findViewById(R.id.llContainer)
            historyText = itemView.findViewById(R.id.tvQueryHistory)
        }
    }
}
