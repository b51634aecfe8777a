/*
 * OkHttp interceptor, created once on first access under a class lock, that turns HTTP error
 * statuses into ApiException before any body is parsed.
 */
package app.network

import okhttp3.Interceptor
import okhttp3.Response

class ErrorResponseInterceptor private constructor() : Interceptor {

    companion object {

        private var instance: ErrorResponseInterceptor? = null

        val getInstance
                : ErrorResponseInterceptor ?
            get() {
            instance
                    ?: synchronized(ErrorResponseInterceptor::class.java) {
                if (null == instance)
                    instance = ErrorResponseInterceptor()
            }

            return instance
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originResponse = chain.proceed(chain.request())

        // Strictly above 400, so 400 passes through: 401 becomes the localized http_401 text,
        // while 404, whose message is empty, falls to other_exception.
        if (originResponse.code() > 400) {
            originResponse.close()
            throw ApiException(originResponse.code(), "")
        }

        return originResponse
    }
}
