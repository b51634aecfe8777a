/*
 * Declares one Retrofit form-POST call that sends device and app details to the config endpoint
 * and emits an InitInfoResult.
 */
package app.network.api

import com.prilatia.checkcosmetics.result.InitInfoResult
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface ConfigApi {
    /**
     * The five arguments become form fields of one POST body, and Retrofit leaves out any field
     * whose argument is null.
     */
    @Headers(value = ["Content-Type:application/x-www-form-urlencoded; charset=utf-8"])
    @POST("config")
    @FormUrlEncoded
    fun fetchInitInfo(
        @Field("deviceInfo") deviceInfo: String?,
        @Field("deviceId") deviceId: String?,
        @Field("packageName") packageName: String?,
        @Field("channelKey") channelKey: String?,
        @Field("deviceToken") deviceToken: String?
    ): Observable<InitInfoResult>?
}
