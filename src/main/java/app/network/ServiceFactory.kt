/*
 * Builds one shared OkHttpClient with 15-second timeouts and the header, error and logging
 * interceptors, then creates Retrofit service proxies on it for a given base URL. The Retrofit
 * instance is kept and reused while callers keep passing the same URL.
 */
package app.network

import app.AppInfo
import com.orhanobut.logger.Logger
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit

object ServiceFactory {

    private val clientBuilder = OkHttpClient.Builder()
    private val loggingInterceptor = HttpLoggingInterceptor(LogPrinter)
    private val client: OkHttpClient

    private val serviceCache = HashMap<String, Any>()
    private var retrofit: Retrofit? = null

    private const val TIMEOUT_SECONDS = 15

    object LogPrinter : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            Logger.d(message)
        }
    }

    init {
        clientBuilder.connectTimeout(TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .addInterceptor(HeaderInterceptor.getInstance)
            .addInterceptor(ErrorResponseInterceptor.getInstance)

        // Bodies are logged only in debug builds; the logging interceptor is added last, so it
        // sees requests after the header interceptor has rewritten them.
        if (AppInfo.isDebug()) {
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        } else {
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        }
        clientBuilder.addInterceptor(loggingInterceptor)
        client = clientBuilder.build()
    }

    // Rebuilds Retrofit whenever the base URL changes.
    fun <T> createService(serviceClz: Class<T>, url: String): T {
        // The URL is compared with Retrofit's normalized base URL string; Retrofit rejects a base
        // URL whose path does not end in a slash, so callers must end it with "/".
        if (null == retrofit || url != retrofit!!.baseUrl().url().toString()) {
            retrofit = Retrofit.Builder().baseUrl(url).client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.createDefault()).build()
            serviceCache.clear()
        }

        return if (serviceCache.containsKey(serviceClz.name)) {
            serviceCache[serviceClz.name] as T
        } else {
            retrofit!!.create(serviceClz)
        }
    }
}
