/*
 * Declares the HTTP calls used by the payment flow as Retrofit service methods. Each one returns a
 * Call that the caller runs to get the response parsed into the matching bean type, and the paths
 * are resolved against the base URL of the Retrofit instance.
 */
package com.almerix.next;

import com.almerix.next.bean.Bean5fasong;
import com.almerix.next.bean.Bean6jieshou;
import com.almerix.next.bean.BeanZfb;
import com.almerix.next.bean.Beangs;
import com.almerix.next.bean.Beanstate;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Retorfit {

    @POST("#")
    Call<Bean6jieshou> getwx(@Body RequestBody requestBody);

    @Headers({"Accept: */*"})
    @POST("#")
    Call<BeanZfb> getzfb(@Body RequestBody body);

    @Headers({"Accept: */*"})
    @GET("#")
    Call<BeanNewpay> getxuanze();

    /**
     * Appends the trade number as the tradeNo query parameter to the relative path state.
     */
    @GET("state")
    @Headers({"Accept: */*"})
    Call<Beanstate> getstate(@Query("tradeNo") String tradeNo);

    @Headers({"Accept: */*"})
    @POST("#")
    Call<Beangs> getgs(@Body Bean5fasong bean5fasong);

    @POST("#")
    Call<Beanyinl> getyinl(@Body RequestBody body);
}
