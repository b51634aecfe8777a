/*
 * Response carrying three nullable strings, all null until filled in.
 */
package com.prilatia.checkcosmetics.result

import app.mvp.BaseResponse

class InitInfoResult : BaseResponse<Any>() {
    var config: String? = null
    var deviceId: String? = null
    var deviceToken: String? = null
}
