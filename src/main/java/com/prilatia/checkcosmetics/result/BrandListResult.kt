/*
 * Holds a response's nullable brand list and a nested meta object carrying a list of strings.
 */
package com.prilatia.checkcosmetics.result

import app.mvp.BaseResponse
import com.prilatia.checkcosmetics.bean.BrandInfoBean

class BrandListResult : BaseResponse<Any>() {
    var brand_list: List<BrandInfoBean>? = null
    var meta: Meta? = null

    inner class Meta {
        var name_en_first_letters: List<String>? = null
    }
}
