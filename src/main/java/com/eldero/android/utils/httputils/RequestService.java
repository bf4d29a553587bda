package com.eldero.android.utils.httputils;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

/** Form posts to any URL; the answer is the body as text. */
public interface RequestService {

    @FormUrlEncoded
    @POST
    Call<String> postRequest(@HeaderMap Map<String, String> headers, @Url String url, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST
    Call<String> postRequest(@Url String url, @FieldMap Map<String, String> fields);
}
