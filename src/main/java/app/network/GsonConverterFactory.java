/*
 * A Retrofit converter factory that turns every response body, for any target type, into a
 * ResponseConverter built from one shared Gson instance and the requested type. Only response
 * conversion is overridden, so request bodies are left to other converter factories.
 */
package app.network;

import com.google.gson.Gson;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Objects;

public class GsonConverterFactory extends Converter.Factory {
        private final Gson gson;

        public static GsonConverterFactory createDefault() {
            return createWith(new Gson());
        }

        public static GsonConverterFactory createWith(Gson gson) {
            return new GsonConverterFactory(gson);
        }

        private GsonConverterFactory(Gson gson) {
            // A null Gson fails here, when the factory is built, instead of later during
            // conversion.
            Objects.requireNonNull(gson, "gson == null");
            this.gson = gson;
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                return new ResponseConverter<>(gson, type);
        }
    }
