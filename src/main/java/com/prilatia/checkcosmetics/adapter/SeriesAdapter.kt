/*
 * Binds each SeriesInfoBean into the item_series layout, setting the name text and the name view's
 * selected state from isSelected. Selection lives only in the beans, so changing the highlighted
 * series means updating the beans and refreshing this adapter.
 */
package com.prilatia.checkcosmetics.adapter

import android.content.Context
import com.prilatia.checkcosmetics.R
import com.prilatia.checkcosmetics.ViewHolder
import com.prilatia.checkcosmetics.bean.SeriesInfoBean
import com.prilatia.checkcosmetics.recycle.BaseRecyclerAdapter

/**
 * One cell per series with its name; the selected series uses the selected background and colour.
 */
class SeriesAdapter(context: Context, data: MutableList<SeriesInfoBean>?) :
    BaseRecyclerAdapter<SeriesInfoBean>(context, data) {

    override val layoutId: Int = R.layout.item_series

    override fun bind(holder: ViewHolder, item: SeriesInfoBean, position: Int) {
        holder.setText(R.id.tvSeriesName, item.name)
        // The view's selected state is what state-list backgrounds and text colours in the layout
        // react to.
        holder.getView(R.id.tvSeriesName).isSelected = item.isSelected
    }
}
