/*
 * Binds brand beans into the rows of a CommonAdapter list. Each row shows the brand name and, when
 * a logo URL is present, a logo loaded with Glide.
 */
package com.prilatia.checkcosmetics.adapter

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.prilatia.checkcosmetics.R
import com.prilatia.checkcosmetics.ViewHolder
import com.prilatia.checkcosmetics.bean.BrandInfoBean

class BrandAdapter(context: Context, layoutId: Int, datas: MutableList<BrandInfoBean?>?) : CommonAdapter<BrandInfoBean?>(context, layoutId, datas) {
    var context: Context

    init {
        this.context = context
    }

    override fun convert(holder: ViewHolder?, brandInfoBean: BrandInfoBean?) {
        // With an empty or null name_zh only name_en is shown; otherwise name_en "Foo" and name_zh
        // "Bar" give "Foo/Bar".
        if (TextUtils.isEmpty(brandInfoBean?.name_zh)) {
            holder?.setText(R.id.tvBrandName, brandInfoBean?.name_en)
        } else {
            holder?.setText(R.id.tvBrandName, brandInfoBean?.name_en + "/" + brandInfoBean?.name_zh)
        }
        // An empty or null logo_url skips the Glide call for this row.
        if (!TextUtils.isEmpty(brandInfoBean?.logo_url)) {
            Glide.with(context).load(brandInfoBean?.logo_url).into(holder?.getView(R.id.ivBrandLogo) as ImageView)
        }
    }
}
