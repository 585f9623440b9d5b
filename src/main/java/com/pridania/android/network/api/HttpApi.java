/*
 * Declares the Retrofit endpoints of the POS backend. Every relative path is resolved against the
 * base URL of the Retrofit instance that builds this interface. Each method returns an Observable
 * of the raw ResponseBody, and the request is sent only when that Observable is subscribed. Most
 * calls are POSTs whose parameters travel as URL query parameters through QueryMap. Login,
 * getPhoneCode and CreateOrder send a JSON body instead.
 */
package com.pridania.android.network.api;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface HttpApi {
    /**
     * This method declares no Content-Type header, so the content type comes from the MediaType of
     * the RequestBody the caller passes in.
     */
    @POST("posApi/public/platform/msgcode")
    Observable<ResponseBody> getPhoneCode(@Body RequestBody requestBody);

    @POST("posApi/public/platform/login")
    @Headers({"Content-Type: application/json","Accept: application/json"})
    Observable<ResponseBody> Login(@Body RequestBody body);

    /**
     * Each map entry becomes a query parameter on the POST URL rather than a form field. Retrofit
     * rejects a map that holds a null key or value.
     */
    @POST("posApi/public/menu/posmenu")
    Observable<ResponseBody> getPosmenu(@QueryMap Map<String, String> map);

    /**
     * The args string is sent as an HTTP header named "args" alongside the JSON body.
     */
    @POST("posApi/public/order/createposorder")
    @Headers({"Content-Type: application/json","Accept: application/json"})
    Observable<ResponseBody> CreateOrder(@Header("args") String args, @Body RequestBody body);

    @POST("posApi/public/order/orderresult")
    Observable<ResponseBody> getOrderResult(@QueryMap Map<String, String> map);

    @POST("posApi/public/ticket/queryticket")
    Observable<ResponseBody> getTicket(@QueryMap Map<String, String> map);

    @POST("posApi/public/order/orderlist")
    Observable<ResponseBody> getOrderList(@QueryMap Map<String, String> map);

    @POST("posApi/public/order/qrpaylist")
    Observable<ResponseBody> getCollectPaly(@QueryMap Map<String, String> map);

    @POST("posApi/public/order/qrpaybroad")
    Observable<ResponseBody> UpdataCollectPaly(@QueryMap Map<String, String> map);

    @POST("posApi/public/order/forhereconfirm")
    Observable<ResponseBody> ForhereConfirm(@QueryMap Map<String, String> map);

    @POST("posApi/public/order/orderrefund")
    Observable<ResponseBody> RefundOrder(@QueryMap Map<String, String> map);

    @GET
    @Streaming
    Observable<ResponseBody> executeDownload(@Header("Range") String start, @Url String url);

    @POST("posApi/public/platform/update")
    Observable<ResponseBody> AppUpdate(@QueryMap Map<String, String> map);

    @POST("posApi/public/order/daystatistics")
    Observable<ResponseBody> getDayStatistics(@QueryMap Map<String, String> map);

    @POST("posApi/public/platform/posdefaultstore")
    Observable<ResponseBody> posDefaultStore(@QueryMap Map<String, String> map);

    @POST("posApi/public/order/unsettledorder")
    Observable<ResponseBody> getUnsettledorder(@QueryMap Map<String, String> map);

    /**
     * This path has a different prefix from the posApi calls, but it resolves against the same
     * base URL.
     */
    @POST("v2/video/show")
    Observable<ResponseBody> getShowListData(@QueryMap Map<String, String> map);
}
