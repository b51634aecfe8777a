/*
 * Holds server brand fields plus the text the pinyin sorter works on. getTarget feeds it the
 * English name. A brand without one sorts and tags as an empty string.
 */
package com.prilatia.checkcosmetics.bean

import app.index.model.PinyinIndexItem

/**
 * A brand from the server; the query history also keeps the checked batch code and dates here.
 * The brand list is indexed by the English name.
 */
class BrandInfoBean : PinyinIndexItem() {
    var pkaid: Int? = null
    var name_en: String? = null
    var name_zh: String? = null
    var logo_url: String? = null
    var hot: Boolean? = null
    var batch_code: String? = null
    var expired_at: String? = null
    var date_of_manufacture: String? = null

    /**
     * A null English name becomes "" so the sorter never receives null.
     */
    override fun getTarget(): String = name_en ?: ""
}
