package app.api.check

import app.mvp.ApiModel
import app.network.IdentityCache
import app.network.api.BatchCodeApi

/**
 * Construction throws while the batch-code address is still null.
 */
class BrandCheckRequest:ApiModel<BatchCodeApi>(BatchCodeApi::class.java, IdentityCache.getCheckBatchCodeUrl()!!) {

    //品牌校验
    fun checkBrand(action: String?, brandName: String?, brandCode: String?) {
       subscribeWithProgress(action,true,false,api?.checkBatchCode(brandName, brandCode)!!)
    }



}
