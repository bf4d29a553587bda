package com.eldero.android.utils.httputils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * The one Retrofit of the web pages' requests. The services name each URL whole (@Url), so the
 * base URL is only Retrofit's required placeholder. Bodies are read as text.
 */
public class RetrofitWrapper {

    public static final RetrofitWrapper intance = new RetrofitWrapper();

    private final Retrofit retrofit;

    private RetrofitWrapper() {
        retrofit = new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .client(new OkHttpClient())
                .addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                        return type == String.class ? (Converter<ResponseBody, String>) RetrofitWrapper::text : null;
                    }
                })
                .build();
    }

    private static String text(ResponseBody body) throws IOException {
        try {
            return body.string();
        } finally {
            body.close();
        }
    }

    public <T> T cerate(Class<T> service) {
        return retrofit.create(service);
    }
}
