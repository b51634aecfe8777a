/*
 * brand_id and series_id are the numeric keys of the project's brand and series. All fields may be
 * null.
 */
package com.prilatia.checkcosmetics.bean

/**
 * A project of a brand that can be appraised online; series_id names its series.
 */
class BrandProjectsInfoBean {
    var pkaid: Int? = null
    var name: String? = null
    var brand_id: Int? = null
    var series_id: Int? = null
    var example_img_url: String? = null
}
