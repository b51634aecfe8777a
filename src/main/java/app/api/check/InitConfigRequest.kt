package app.api.check

import android.text.TextUtils
import app.AppInfo
import app.mvp.ApiModel
import app.navigation.UserSession
import app.network.RetryTransformer
import app.network.api.ConfigApi
import app.network.callback.RequestListener
import app.util.AesCipher
import app.util.AppMetaData
import app.util.Md5Util
import b.f.a.j
import c.a.e1.b_2
import c.a.u0.c_2
import c.a.x0.a_2
import c.a.x0.g_2
import com.prilatia.checkcosmetics.result.InitInfoResult

/**
 * The base address comes from the app meta-data entry "configAppUrl". appContext must be set
 * before construction.
 */
class InitConfigRequest : ApiModel<ConfigApi>(ConfigApi::class.java, AppMetaData.getMetaData(AppInfo.appContext!!, "configAppUrl")) {
    /**
     * Both values are used only by the RetryTransformer in fetchInitInfo.
     */
    private val timeoutMillis = 1000
    private val retryCount = 5

    fun fetchInitInfo(deviceInfo: String?, configCallBack: RequestListener?) {
        api?.fetchInitInfo(deviceInfo,AppInfo.getUserId(), AppInfo.getPackageName(), AppInfo.getChannelKey(),AppInfo.getToken())
            ?.H5(b_2.d())
            ?.Z3(c.a.s0.d.a_2.c())
            ?.Q4(RetryTransformer(timeoutMillis, retryCount))
            ?.F5(InitInfoConsumer(configCallBack),
                ErrorConsumer(configCallBack),
                CompleteAction(configCallBack),
                StartConsumer(configCallBack))
    }

    class InitInfoConsumer(  private val listener: RequestListener?) : g_2<InitInfoResult?> {
        @Throws(Exception::class)
        override fun accept(initInfoResult: InitInfoResult?) {
            listener?.showProgress()
            try {
                j.e("onResponse==" + initInfoResult)
                // A missing or empty token or device id is saved as "", so both fields are written
                // on every response.
                if (!TextUtils.isEmpty(initInfoResult?.getDeviceToken())) {
                    UserSession.getInstance()?.saveDeviceToken(initInfoResult?.getDeviceToken())
                } else {
                    UserSession.getInstance()?.saveDeviceToken("")
                }
                if (!TextUtils.isEmpty(initInfoResult?.getDeviceId())) {
                    UserSession.getInstance()?.saveDeviceId(initInfoResult?.getDeviceId())
                } else {
                    UserSession.getInstance()?.saveDeviceId("")
                }
                //解密初始化信息
                val info = AppInfo.getPackageName() + AppInfo.getChannelKey() + AppInfo.getVersionName() + AppInfo.getVersionCode()
                val key = Md5Util.md5(info)
                // With no config, decryption is skipped and listener.cancel() is never called.
                if (!TextUtils.isEmpty(initInfoResult?.getConfig())) {
                    try {
                        val infoDecode = AesCipher.decryptString(key, initInfoResult?.getConfig())
                        j.e("解密后的信息是：$infoDecode")
                        UserSession.getInstance()?.saveConfigInfo(infoDecode)
                        //解析配置信息
                        UserSession.getInstance()?.parseConfigInfo(infoDecode)
                        // Reached only after decryption and parsing have both succeeded.
                        listener?.cancel()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        j.e("==" + e.message)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                listener?.hideProgress()
            }
        }
    }

    class ErrorConsumer(  private val listener: RequestListener?) : g_2<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            throwable.printStackTrace()
            listener?.hideProgress()
            listener?.showProgress()
        }
    }

    class CompleteAction(private val listener: RequestListener?) : a_2 {
        @Throws(Exception::class)
        override fun run() {
            listener?.showProgress()
        }
    }

    class StartConsumer( private val listener: RequestListener?) : g_2<c_2?> {
        @Throws(Exception::class)
        override fun accept(disposable: c_2?) {
            listener?.onStart()
        }
    }

}
