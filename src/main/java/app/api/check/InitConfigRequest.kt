/*
 * Fetches the startup configuration and stores it in the user session. fetchInitInfo makes the
 * request on an IO thread and delivers results on the main thread through RetryTransformer. Four
 * nested callbacks map the Rx events onto a RequestListener. The response's device token and id
 * are saved, and its encrypted config is decrypted with a key built from app identity fields, then
 * saved and parsed.
 */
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
import com.orhanobut.logger.Logger
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import com.prilatia.checkcosmetics.result.InitInfoResult

/**
 * The base URL comes from the manifest meta-data entry configAppUrl. The !! on appContext makes
 * construction throw if the app context has not been set yet.
 */
class InitConfigRequest : ApiModel<ConfigApi>(ConfigApi::class.java, AppMetaData.getMetaData(AppInfo.appContext!!, "configAppUrl")) {
    /**
     * Both values are used only as arguments to RetryTransformer in fetchInitInfo.
     */
    private val timeoutMillis = 1000
    private val retryCount = 5

    fun fetchInitInfo(deviceInfo: String?, configCallBack: RequestListener?) {
        // The four subscribe arguments are the onNext, onError, onComplete and onSubscribe
        // handlers. When api is null, the chain is skipped and the listener is never called.
        api?.fetchInitInfo(deviceInfo,AppInfo.getDeviceId(), AppInfo.getPackageName(), AppInfo.getChannelKey(),AppInfo.getDeviceToken())
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.compose(RetryTransformer(timeoutMillis, retryCount))
            ?.subscribe(InitInfoConsumer(configCallBack),
                ErrorConsumer(configCallBack),
                CompleteAction(configCallBack),
                StartConsumer(configCallBack))
    }

    class InitInfoConsumer(  private val listener: RequestListener?) : Consumer<InitInfoResult?> {
        @Throws(Exception::class)
        override fun accept(initInfoResult: InitInfoResult?) {
            listener?.showProgress()
            try {
                Logger.e("onResponse==" + initInfoResult)
                // A missing or empty token is stored as an empty string, which overwrites any
                // earlier saved value. The device id below is handled the same way.
                if (!TextUtils.isEmpty(initInfoResult?.deviceToken)) {
                    UserSession.getInstance()?.saveDeviceToken(initInfoResult?.deviceToken)
                } else {
                    UserSession.getInstance()?.saveDeviceToken("")
                }
                if (!TextUtils.isEmpty(initInfoResult?.deviceId)) {
                    UserSession.getInstance()?.saveDeviceId(initInfoResult?.deviceId)
                } else {
                    UserSession.getInstance()?.saveDeviceId("")
                }
                //解密初始化信息
                val info = AppInfo.getPackageName() + AppInfo.getChannelKey() + AppInfo.getVersionName() + AppInfo.getVersionCode()
                // The key is the MD5 of package name, channel key, version name and version code,
                // joined in that order. It therefore differs between versions and channels.
                val key = Md5Util.md5(info)
                // With an empty config, this consumer calls neither cancel nor hideProgress on the
                // listener.
                if (!TextUtils.isEmpty(initInfoResult?.config)) {
                    try {
                        val infoDecode = AesCipher.decryptString(key, initInfoResult?.config)
                        Logger.e("解密后的信息是：$infoDecode")
                        UserSession.getInstance()?.saveConfigInfo(infoDecode)
                        //解析配置信息
                        UserSession.getInstance()?.parseConfigInfo(infoDecode)
                        // cancel is reached only after decryption, saving and parsing all succeed.
                        // Any failure among them goes to the catch, which calls hideProgress
                        // instead.
                        listener?.cancel()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.e("==" + e.message)
                        listener?.hideProgress()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                listener?.hideProgress()
            }
        }
    }

    class ErrorConsumer(  private val listener: RequestListener?) : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            throwable.printStackTrace()
            listener?.hideProgress()
            listener?.showProgress()
        }
    }

    class CompleteAction(private val listener: RequestListener?) : Action {
        @Throws(Exception::class)
        override fun run() {
            listener?.showProgress()
        }
    }

    class StartConsumer( private val listener: RequestListener?) : Consumer<Disposable?> {
        @Throws(Exception::class)
        override fun accept(disposable: Disposable?) {
            listener?.onStart()
        }
    }

}
