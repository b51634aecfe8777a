/*
 * Sends the appraiser API calls for login, verification codes, brands, series, products and
 * orders. Most methods build a JSON object with org.json and wrap it as an application/json
 * RequestBody. They pass the AppraiserApi call, tagged with the action string, to the inherited
 * subscribeWithProgress. The captcha request instead subscribes itself with a BaseObserver and
 * reports loading for its action on the inherited view. Every other method force-unwraps the api
 * call, so it throws when api is null.
 */
package app.api.check

import app.AppInfo
import app.mvp.ApiModel
import app.network.BaseObserver
import app.network.IdentityCache
import app.network.api.AppraiserApi
import app.network.callback.NetworkErrorHandler
import app.network.callback.VerificationCallback
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import com.prilatia.checkcosmetics.bean.ImageVerificationCodeBean
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * The API address is read and force-unwrapped each time an instance is built, so construction
 * throws while that address is still null.
 */
class ProductRequest:ApiModel<AppraiserApi>(AppraiserApi::class.java, IdentityCache.getApiUrl()!!) {

    /**
     * 删除产品
     */
    fun sendPkaId(action: String, pkaId: Int?) {
        // JSONObject.put with a null value removes the key, so a null pkaId sends an empty object.
        var json=JSONObject()
        json.put("pkaid",pkaId)
        val requestData = RequestBody.create(MediaType.parse("application/json"), json.toString())
        subscribeWithProgress(action,true,true,api?.deleteProduct(requestData)!!)
    }

    /**
     * 品牌列表
     */
    fun getBrandList(action: String) {
        subscribeWithProgress(action,true,true,api?.listBrands()!!)
    }



    /**
     * 系列列表
     */
    fun getBrandSeriesList(action: String,brandId:Int?) {
        // brandId!! throws before any request is made when no brand id is given.
        subscribeWithProgress(action,true,true,api?.getBrandProjects(brandId!!)!!)
    }


    /**
     * 获取验证码
     */
    fun getImageVerificationCode(action: String, loading: Boolean,callback: VerificationCallback) {
        api?.getCaptcha()
            ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : BaseObserver<ImageVerificationCodeBean?>(NetworkErrorHandler, true) {
                override fun onSuccess(captchaBean: ImageVerificationCodeBean?) {
                    // callback is non-null, so onVerificationCode is always called. onFinish runs
                    // only if that call's result is null.
                    callback?.onVerificationCode(captchaBean) ?: onFinish()
                }

                override fun showLoading() {
                    // Loading state is keyed by action, the same tag the other methods pass to
                    // subscribeWithProgress.
                    view?.showLoading(action, loading)
                }

                override fun hideLoading() {
                    view?.hideLoading(action)
                }

                override fun onFinish() {
                    view?.hideLoading(action)
                }
            })
    }


    /**
     * 获取订单详情
     */
    fun getOrderInfo(action: String,orderId:String) {
        subscribeWithProgress(action,true,true,api?.getOrderDetail(orderId)!!)
    }

    /**
     * 添加产品
     */
    fun addProduct(action: String,productName:String,expiredAt:String,brandId:Int,pkaId:Int?) {
        var json=JSONObject()
        json.put("product_name",productName)
        json.put("expired_at",expiredAt)
        json.put("brand_id",brandId)
        // As in sendPkaId, a null pkaId leaves the pkaid key out of the body.
        json.put("pkaid",pkaId)
        val requestData = RequestBody.create(MediaType.parse("application/json"), json.toString())
        subscribeWithProgress(action,true,true,api?.saveProduct(requestData)!!)
    }

    /**
     * 获取产品列表
     */
    fun getProductsList(action: String) {
        subscribeWithProgress(action,true,true,api?.listProducts()!!)
    }

    /**
     * 登录
     */
    fun login(action: String, mobile: String, password: String) {
        var json=JSONObject()
        json.put("mobile",mobile)
        json.put("pwd",password)
        val requestData = RequestBody.create(MediaType.parse("application/json"), json.toString())
        subscribeWithProgress(action,true,true,api?.loginAppraiser(requestData)!!)
    }

    /**
     * 发送验证码
     */
    fun sendVerificationCode(action: String, mobile: String,captchaId: String,digits: String) {
        var json=JSONObject()
        json.put("mobile",mobile)
        json.put("captcha_id",captchaId)
        json.put("digits",digits)
        // Besides the phone number and captcha answer, the body carries the package name, channel
        // key, device token, device id, the version code as a string and a fixed platform value.
        // The body is posted through loginUser.
        json.put("bundle_id",AppInfo.getPackageName())
        json.put("channel_key",AppInfo.getChannelKey())
        json.put("device_token",AppInfo.getDeviceToken())
        json.put("device_id",AppInfo.getDeviceId())
        json.put("version",AppInfo.getVersionCode().toString())
        json.put("platform","android")
        val requestData = RequestBody.create(MediaType.parse("application/json"), json.toString())
        subscribeWithProgress(action,true,true,api?.loginUser(requestData)!!)
    }


}
