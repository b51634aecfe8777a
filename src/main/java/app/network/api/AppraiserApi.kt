/*
 * Declares the appraisal backend endpoints as a Retrofit interface, with each call returning an
 * RxJava Observable that emits the parsed response. The POST calls take a RequestBody that the
 * caller has already built, and the Headers annotation labels it as UTF-8 JSON. Login, captcha and
 * list calls map the response to bean or result types, while save and delete hand back the raw
 * ResponseBody for the caller to read. Relative paths resolve against the base URL of the Retrofit
 * instance that creates this interface.
 */
package app.network.api

import com.prilatia.checkcosmetics.bean.ImageVerificationCodeBean
import com.prilatia.checkcosmetics.bean.UserInfoBean
import com.prilatia.checkcosmetics.result.BrandListResult
import com.prilatia.checkcosmetics.result.BrandSeriesListResult
import com.prilatia.checkcosmetics.result.OrderInfoResult
import com.prilatia.checkcosmetics.result.ProductsListResult
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * 鉴定师相关接口
 */
interface AppraiserApi {
    /**
     * 鉴定师登录
     */
    @Headers(value = ["Content-Type:application/json; charset=utf-8"])
    @POST("appraise/v1/appraisers/login-by-mobile")
    fun loginAppraiser(@Body requestBody: RequestBody?): Observable<UserInfoBean>

    /**
     * 获取图形验证码
     */
    @GET("appraise/v1/system/captcha")
    fun getCaptcha(): Observable<ImageVerificationCodeBean>

    /**
     * 用户登录
     */
    @Headers(value = ["Content-Type:application/json; charset=utf-8"])
    @POST("appraise/v1/users/login-by-mobile?")
    fun loginUser(@Body requestBody: RequestBody?): Observable<UserInfoBean>

    /**
     * 保存鉴定信息
     */
    @Headers(value = ["Content-Type:application/json; charset=utf-8"])
    @POST("appraise/v1/products/save")
    fun saveProduct(@Body requestBody: RequestBody?): Observable<ResponseBody>

    /**
     * 删除鉴定信息
     */
    @Headers(value = ["Content-Type:application/json; charset=utf-8"])
    @POST("appraise/v1/products/delete")
    fun deleteProduct(@Body requestBody: RequestBody?): Observable<ResponseBody>

    /**
     * 获取历史鉴定记录信息
     */
    @GET("appraise/v1/products/list")
    fun listProducts(): Observable<ProductsListResult>

    /**
     * Takes no parameters and maps the brand list response to BrandListResult.
     */
    @GET("appraise/v1/brands/list")
    fun listBrands(): Observable<BrandListResult>

    /**
     * The orderId argument replaces {order_id} in the path, so "A1" requests
     * appraise/v1/orders/detail/A1.
     */
    @GET("appraise/v1/orders/detail/{order_id}")
    fun getOrderDetail(@Path("order_id") orderId: String): Observable<OrderInfoResult>


    /**
     * The Int brandId is written into the path as text, so 12 requests
     * appraise/v1/brands/get-projects/12.
     */
    @GET("appraise/v1/brands/get-projects/{brandId}")
    fun getBrandProjects(@Path("brandId") brandId: Int): Observable<BrandSeriesListResult>
}
