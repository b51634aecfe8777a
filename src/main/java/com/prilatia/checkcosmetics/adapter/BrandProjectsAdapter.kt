/*
 * Gives BaseRecyclerAdapter the row layout through layoutId and fills each row in bind: the name
 * first, then the image, which is cleared or loaded depending on example_img_url.
 */
package com.prilatia.checkcosmetics.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.prilatia.checkcosmetics.R
import com.prilatia.checkcosmetics.ViewHolder
import com.prilatia.checkcosmetics.bean.BrandProjectsInfoBean
import com.prilatia.checkcosmetics.recycle.BaseRecyclerAdapter

/**
 * A row per project: its example image (when it has one) and its name.
 */
class BrandProjectsAdapter(context: Context, data: MutableList<BrandProjectsInfoBean>?) :
    BaseRecyclerAdapter<BrandProjectsInfoBean>(context, data) {

    override val layoutId: Int = R.layout.item_brand_project

    override fun bind(holder: ViewHolder, item: BrandProjectsInfoBean, position: Int) {
        holder.setText(R.id.tvProjectName, item.name)
        val imageView = holder.getView(R.id.ivProjectImage) as ImageView
        if (item.example_img_url.isNullOrEmpty()) {
            // Drop any image left from the row this view showed before.
            Glide.with(context).clear(imageView)
            imageView.setImageDrawable(null)
        } else {
            // Glide's into replaces any earlier request on the same view, so a recycled row does
            // not later show an older project's image; the clear branch does the same for rows
            // without one.
            Glide.with(context).load(item.example_img_url).into(imageView)
        }
    }
}
