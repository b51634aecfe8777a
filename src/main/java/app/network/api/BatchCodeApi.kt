/*
 * Declares one Retrofit form-POST call that checks a cosmetic batch code for a given brand and
 * emits a CheckResult.
 */
package app.network.api

import com.prilatia.checkcosmetics.result.CheckResult
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface BatchCodeApi {

    /**
     * FormUrlEncoded sends the two fields as brand-name=…&batch-code=… in the request body.
     */
    @Headers(value = ["Content-Type:application/x-www-form-urlencoded; charset=utf-8"])
    @POST("cosmetic/v1/check-batch-code")
    @FormUrlEncoded
    fun checkBatchCode(
        @Field("brand-name") brandName: String?,
        @Field("batch-code") batchCode: String?
    ): Observable<CheckResult>
}
