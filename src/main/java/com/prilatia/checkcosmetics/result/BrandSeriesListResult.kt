/*
 * Holds a response's two nullable lists, one of project beans and one of series beans.
 */
package com.prilatia.checkcosmetics.result

import app.mvp.BaseResponse
import com.prilatia.checkcosmetics.bean.BrandProjectsInfoBean
import com.prilatia.checkcosmetics.bean.SeriesInfoBean

class BrandSeriesListResult : BaseResponse<Any>() {
    var projects: List<BrandProjectsInfoBean>? = null
    var series: List<SeriesInfoBean>? = null
}
