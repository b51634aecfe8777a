/*
 * Shows banners as swipeable ViewPager pages. Each page is inflated from item_banner, and its
 * image is loaded with Glide when the bean has an imgUrl. A tap on the page opens the banner's
 * jumpUrl through Navigator. The inflated view is both added to the container and returned as the
 * page key, so isViewFromObject and destroyItem can match pages by identity.
 */
package com.prilatia.checkcosmetics.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import app.navigation.Navigator
import com.bumptech.glide.Glide
import com.prilatia.checkcosmetics.R
import com.prilatia.checkcosmetics.bean.BannerInfoBean
import com.prilatia.checkcosmetics.view.RatioImageView

class BannerPagerAdapter(private val banners: List<BannerInfoBean>, private val context: Context) : PagerAdapter() {
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (obj is View) {
            container.removeView(obj)
        }
    }

    override fun getCount(): Int {
        return banners.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflating with a null parent means the root's XML layout params are not resolved against
        // the container; the view is attached by addView further down.
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_banner, null)
        val imageView: RatioImageView = inflate.findViewById<RatioImageView>(R.id.rivBanner)
        // No Glide request is made for a banner without an imgUrl.
        if (banners[position].imgUrl != null) {
            Glide.with(context).load(banners[position].imgUrl).into(imageView)
        }
        imageView.setOnClickListener {
            Navigator.openGeneralWebFromContext(context, banners[position].jumpUrl)
        }
        container.addView(inflate)
        return inflate
    }

    // Makes the pager rebuild every page when the data set changes
    override fun getItemPosition(obj: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    /**
     * The identity check holds because instantiateItem returns the same view it adds to the
     * container.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

}
