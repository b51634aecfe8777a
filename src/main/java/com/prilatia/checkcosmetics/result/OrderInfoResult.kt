/*
 * Response carrying one nullable order bean, null until filled in.
 */
package com.prilatia.checkcosmetics.result

import app.mvp.BaseResponse
import com.prilatia.checkcosmetics.bean.OrderInfoBean

class OrderInfoResult : BaseResponse<Any>() {
    var order: OrderInfoBean? = null
}
