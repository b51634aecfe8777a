/*
 * Response carrying one nullable list of product beans, null until filled in.
 */
package com.prilatia.checkcosmetics.result

import app.mvp.BaseResponse
import com.prilatia.checkcosmetics.bean.ProductInfoBean

class ProductsListResult : BaseResponse<Any>() {
    var product_list: List<ProductInfoBean>? = null
}
