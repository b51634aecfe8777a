/*
 * The amount is kept as a string, so it is shown as sent.
 */
package com.prilatia.checkcosmetics.bean

/**
 * A paid appraisal order.
 */
class OrderInfoBean {
    var order_id: String? = null
    var order_amount: String? = null
    var brand: BrandInfoBean? = null
}
