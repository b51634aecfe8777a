/*
 * Opening the dialog only wires the close button. showBrandInfo must be called to fill the four
 * text rows, each formatted through a string resource with one value from the BrandInfoBean.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.prilatia.checkcosmetics.R
import com.prilatia.checkcosmetics.bean.BrandInfoBean

/**
 * The result of a batch-code check: brand, code, manufacture and expiry dates.
 */
class QueryResultDialog(context: Context) : Dialog(context, R.style.CommonDialog) {

    init {
        setContentView(R.layout.dialog_query_result)
        findViewById<View>(R.id.tvResultClose).setOnClickListener { dismiss() }
    }

    fun showBrandInfo(bean: BrandInfoBean) {
        findViewById<TextView>(R.id.tvResultBrand).text = context.getString(R.string.resultBrand, bean.name_en)
        findViewById<TextView>(R.id.tvResultBatchCode).text = context.getString(R.string.resultBatchCode, bean.batch_code)
        findViewById<TextView>(R.id.tvResultManufacture).text =
            context.getString(R.string.resultManufacture, bean.date_of_manufacture)
        findViewById<TextView>(R.id.tvResultExpire).text = context.getString(R.string.resultExpire, bean.expired_at)
        // The logo loads asynchronously through Glide, and only when logo_url is non-empty.
        // Otherwise the image view keeps whatever the layout gave it.
        if (!TextUtils.isEmpty(bean.logo_url)) {
            Glide.with(context).load(bean.logo_url).into(findViewById<ImageView>(R.id.ivResultLogo))
        }
    }
}
