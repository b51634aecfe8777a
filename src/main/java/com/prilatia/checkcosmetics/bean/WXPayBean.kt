/*
 * Holds the fields of one payment request as nullable strings, all null until set, and is
 * serializable as a whole.
 */
package com.prilatia.checkcosmetics.bean

import java.io.Serializable

class WXPayBean : Serializable {
    var appId: String? = null
    var partnerId: String? = null
    var prepayId: String? = null
    var nonceStr: String? = null
    var timeStamp: String? = null
    var packageValue: String? = null
    var sign: String? = null
}
