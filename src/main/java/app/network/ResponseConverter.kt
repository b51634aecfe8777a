/*
 * Retrofit converter that reads the server's envelope and either returns the typed payload or
 * throws ApiException for a failure code.
 */
package app.network

import app.mvp.BaseResponse
import app.model.LoginExpiredEvent
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter

class ResponseConverter<T>(private val gson: Gson, private val type: Type) : Converter<ResponseBody, T> {

    // Unwraps the server envelope; non-success codes are thrown as ApiException.
    override fun convert(value: ResponseBody): T? {
        val response = value.string()
        val baseResponse = gson.fromJson(response, BaseResponse::class.java)
        // A code of -1 with no message is taken as a body without the envelope and parsed whole as
        // the target type.
        if (baseResponse.code == -1 && baseResponse.message == null) {
            return gson.fromJson(response, type)
        }
        // Only 100000 and 1000 count as success; 1112 or 1113 also posts LoginExpiredEvent before
        // throwing.
        if (baseResponse.code != 100000 && baseResponse.code != 1000) {
            if (1113 == baseResponse.code || 1112 == baseResponse.code) {
                EventBus.getDefault().post(LoginExpiredEvent())
            }
            throw ApiException(baseResponse.code, baseResponse.message ?: "")
        }
        // data has no type after the first parse, so it is written back to JSON and read again as
        // type; without data, the whole body is parsed.
        return if (baseResponse.data == null) {
            gson.fromJson<T>(response, type)
        } else gson.fromJson(gson.toJson(baseResponse.data), type)

    }
}
