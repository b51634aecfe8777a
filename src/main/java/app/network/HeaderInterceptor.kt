/*
 * A single lazily created instance rewrites each outgoing request. Every value is read from
 * AppInfo on each call, so a changed token or device id shows up on the next request without
 * rebuilding the client.
 */
package app.network

import app.AppInfo
import app.util.DeviceUtils
import okhttp3.Interceptor
import okhttp3.Response

// Adds the common query parameters and identity headers to every request.
class HeaderInterceptor private constructor() : Interceptor {

    companion object {

        private var instance: HeaderInterceptor? = null

        val getInstance
                : HeaderInterceptor ? get() {
            instance
                    ?: synchronized(HeaderInterceptor::class.java) {
                if (null == instance)
                    instance = HeaderInterceptor()
            }

            return instance
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {

        val originalRequest = chain.request()

        // addQueryParameter appends, so a request that already carries one of these names ends up
        // with both values.
        val newUrlBuilder = originalRequest.url().newBuilder()
            .addQueryParameter("bundle_id", AppInfo.getPackageName())
            .addQueryParameter("channel_key", AppInfo.getChannelKey())
            .addQueryParameter("device_token", AppInfo.getDeviceToken())
            .addQueryParameter("device_id", AppInfo.getDeviceId())
            .addQueryParameter("version", AppInfo.getVersionCode().toString())
            .addQueryParameter("platform", "android")

        val builder = originalRequest.newBuilder()
        builder.addHeader("user-uid", AppInfo.getUserUid())
        builder.addHeader("user-token", AppInfo.getUserToken())
        builder.addHeader("appraiser-uid", AppInfo.getAppraiserUid())
        builder.addHeader("appraiser-token", AppInfo.getAppraiserToken())
        // User-Agent is removed before it is added, so the request carries exactly one, built by
        // DeviceUtils; the identity headers above are added, not replaced.
        builder.removeHeader("User-Agent").addHeader(
            "User-Agent",
            DeviceUtils.getUserAgent(AppInfo.appContext)
        ).build()

        val requestBuilder = builder
            .url(newUrlBuilder.build())
            .build()

        return chain.proceed(requestBuilder)
    }
}
