/*
 * Lists brand names in a RecyclerView and reports taps by adapter position to a PositionListener.
 * onCreateViewHolder inflates hot_brand_item and caches its name TextView. onBindViewHolder fills
 * that view from the brand at the position and installs the click handler. The listener is
 * optional and can be set before or after binding, because each click reads the field when it
 * fires.
 */
package com.prilatia.checkcosmetics.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callback.PositionListener
import com.prilatia.checkcosmetics.R
import com.prilatia.checkcosmetics.bean.BrandInfoBean

/**
 * brands may be null at construction, but getItemCount dereferences it with !!, so the list must
 * be non-null by the time the RecyclerView asks for a count.
 */
class HotBrandAdapter(context: Context, private val brands: MutableList<BrandInfoBean>?) : RecyclerView.Adapter<HotBrandAdapter.ViewHolder>() {
    var context: Context

    init {
        this.context = context
    }

    private var itemClickListener: PositionListener? = null

    /**
     * Replaces any earlier listener. This method takes a non-null argument, so it cannot clear the
     * listener.
     */
    fun setOnItemClickListener(itemClickListener: PositionListener) {
        this.itemClickListener = itemClickListener
    }

    @SuppressLint("WrongConstant")
    override fun onBindViewHolder(viewHolder: HotBrandAdapter.ViewHolder, position: Int) {
        val bean: BrandInfoBean? = brands?.get(position)
        // The label follows the same rule as BrandAdapter: name_en "Foo" with name_zh "Bar" shows
        // "Foo/Bar", and an empty name_zh shows just "Foo".
        if (TextUtils.isEmpty(bean?.name_zh)) {
            viewHolder.nameView.setText(bean?.name_en)
        } else {
            viewHolder.nameView.setText(bean?.name_en + "/" + bean?.name_zh)
        }
        // A new handler is set on every bind and captures the position of that bind.
        viewHolder.nameView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (itemClickListener != null) {
                    itemClickListener?.onPositionSelected(position)
                }
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HotBrandAdapter.ViewHolder {
        val view: View = LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_brand_item, parent, false)
        return HotBrandAdapter.ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return brands!!.size
    }

    class ViewHolder : RecyclerView.ViewHolder {
        var nameView: TextView

        constructor(itemView: View) : super(itemView) {
            // item layout hot_brand_item must contain a TextView with id tvName.
            nameView = itemView.findViewById(R.id.tvName)
        }
    }
}
