/*
 * Common server reply envelope holding a status code, a message and a typed payload; code stays -1
 * until it is parsed.
 */
package app.mvp

import com.google.gson.annotations.SerializedName

open class BaseResponse<T> {
    @SerializedName("code")
    var code: Int = -1

    @SerializedName("message")
    var message: String? = null

    open val data: T? = null
}
