/*
 * expired_at is a string and needs parsing before any date comparison.
 */
package com.prilatia.checkcosmetics.bean

/**
 * One of the user's products with its expiry date.
 */
class ProductInfoBean {
    var pkaid: Int? = null
    var product_name: String? = null
    var expired_at: String? = null
    var brand: BrandInfoBean? = null
}
