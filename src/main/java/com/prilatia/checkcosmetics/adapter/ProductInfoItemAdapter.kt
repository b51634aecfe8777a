/*
 * Shows saved product records in a RecyclerView. Each ProductInfoBean becomes a row with the
 * brand's English name, the expiry text and the product name. Taps on the row and on its delete
 * area go to an OnItemActionListener by position. Only the first row shows the vHeader view. The
 * adapter never removes items itself: on a delete tap it calls notifyDataSetChanged and leaves any
 * change to products to the listener.
 */
package com.prilatia.checkcosmetics.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilatia.checkcosmetics.R
import com.prilatia.checkcosmetics.bean.ProductInfoBean

class ProductInfoItemAdapter(context: Context, private val products: MutableList<ProductInfoBean>) : RecyclerView.Adapter<ProductInfoItemAdapter.ViewHolder>() {
    var context: Context

    init {
        this.context = context
    }

    private var itemClickListener: OnItemActionListener? = null

    /**
     * Callbacks for the two tap targets of a row; both receive the position captured when the row
     * was bound.
     */
    interface OnItemActionListener {
        public fun onItemClick(pos: Int)

        public fun onDeleteClick(pos: Int)
    }

    /**
     * Passing null detaches the listener; a delete tap then only triggers the refresh.
     */
    fun setOnItemActionListener(l: OnItemActionListener?) {
        itemClickListener = l
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Visibility is set in both branches because holders are recycled; otherwise a holder that
        // last showed row 0 would keep its header on another row.
        if (position == 0) {
            holder.header.setVisibility(View.VISIBLE)
        } else {
            holder.header.setVisibility(View.GONE)
        }
        val info: ProductInfoBean = products[position]
        // brand may be null, and setText(null) leaves the brand label empty.
        val brandInfoBean = info.brand
        holder.brandName.setText(brandInfoBean?.name_en)
        holder.expirationDate.setText(info.expired_at)
        holder.productDesc.setText(info.product_name)

        holder.container.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (itemClickListener != null) {
                    itemClickListener?.onItemClick(position)
                }
            }
        })
        holder.deleteLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                notifyDataSetChanged()
                if (itemClickListener != null) {
                    itemClickListener?.onDeleteClick(position)
                }
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_product_info, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return products.size
    }

    /**
     * Caches the six views of one inflated item_product_info view, so binding does no findViewById
     * lookups.
     */
    class ViewHolder : RecyclerView.ViewHolder {
        var header: View
        var container: View
        var brandName: TextView
        var expirationDate: TextView
        var productDesc: TextView
        var deleteLayout: RelativeLayout

        /**
         * Every id looked up here must exist in item_product_info with a matching view type;
         * rlDelete in particular must be a RelativeLayout.
         */
        constructor(view: View) : super(view) {
            header = view.findViewById<View>(R.id.vHeader)
            container = view.findViewById<View>(R.id.llContainer)
            brandName = view.findViewById<TextView>(R.id.tvBrandName)
            expirationDate = view.findViewById<TextView>(R.id.tvExpirationDate)
            productDesc = view.findViewById<TextView>(R.id.tvProductDesc)
            deleteLayout = view.findViewById<RelativeLayout>(R.id.rlDelete)
        }
    }
}
