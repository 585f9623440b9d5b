/*
 * Turns plain argument values into HttpApi requests and starts them. Each static method builds a
 * request body or a query map, takes HttpApi from the RetrofitFactory singleton, and passes the
 * resulting Observable with the caller's DisposableObserver to RetrofitFactory.toSubscribe. The
 * response therefore reaches the caller only through that observer, and no method returns a value.
 * The class keeps no state of its own.
 */
package com.pridania.android.network.subscribe;

import com.pridania.android.network.utils.RetrofitFactory;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class PublicSubscribe {

    /**
     * The caller builds the JSON itself; the string is sent exactly as given, without validation.
     */
    public static void Login(DisposableObserver<ResponseBody> subscribe, String jsonString) {
        // OkHttp encodes the string with the charset named in the media type, here UTF-8.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonString);
        Observable<ResponseBody> observable = RetrofitFactory.getInstance().getHttpApi().Login(body);
        RetrofitFactory.getInstance().toSubscribe(observable, subscribe);
    }

    /**
     * The endpoint declares no headers, so this body's media type is the only thing that sets
     * Content-Type.
     */
    public static void getPhoneCode(DisposableObserver<ResponseBody> subscribe, String jsonString) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonString);
        Observable<ResponseBody> observable = RetrofitFactory.getInstance().getHttpApi().getPhoneCode(body);
        RetrofitFactory.getInstance().toSubscribe(observable, subscribe);
    }


    /**
     * Argument order differs between the two layers: jsonString becomes the body, and args is
     * passed first to HttpApi.CreateOrder, where it becomes the "args" header.
     */
    public static void CreateOrder(DisposableObserver<ResponseBody> subscribe, String jsonString,String args) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonString);
        Observable<ResponseBody> observable = RetrofitFactory.getInstance().getHttpApi().CreateOrder(args,body);
        RetrofitFactory.getInstance().toSubscribe(observable, subscribe);
    }

    /**
     * The three values become query parameters on the URL. Retrofit rejects a null map value, so
     * all three must be non-null.
     */
    public static void getPosmenu(DisposableObserver<ResponseBody>subscribe,String storeId,String userId,String token){
        Map<String, String> map = new HashMap<>();
        map.put("storeId", storeId);//门店ID
        map.put("userId", userId);//用户ID
        // The token travels as a query parameter in the request URL, not as a header.
        map.put("token", token);
        Observable<ResponseBody> observable = RetrofitFactory.getInstance().getHttpApi().getPosmenu(map);
        RetrofitFactory.getInstance().toSubscribe(observable, subscribe);
    }

    /**
     * HashMap iteration order decides the order of the query parameters, not the order of these
     * put calls.
     */
    public static void getOrderResult(DisposableObserver<ResponseBody>subscribe,String storeId,String orderId){
        Map<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("storeId", storeId);
        Observable<ResponseBody> observable = RetrofitFactory.getInstance().getHttpApi().getOrderResult(map);
        RetrofitFactory.getInstance().toSubscribe(observable, subscribe);
    }

    /**
     * Sends three query parameters: ticketId, storeId and userId.
     */
    public static void getTicket(DisposableObserver<ResponseBody>subscribe,String ticketId,String storeId,String userId){
        Map<String, String> map = new HashMap<>();
        map.put("ticketId", ticketId);
        map.put("storeId", storeId);
        map.put("userId", userId);
        Observable<ResponseBody> observable = RetrofitFactory.getInstance().getHttpApi().getTicket(map);
        RetrofitFactory.getInstance().toSubscribe(observable, subscribe);
    }

    /**
     * All five arguments are sent as query parameters, so none of them may be null.
     */
    public static void GetOrderList(DisposableObserver<ResponseBody> subscribe, String storeId, String orderType, String orderId, String status,String userId) {
        /**
         * storeId 商户Id
         * orderType 订单类型
         */
        Map<String, String> map = new HashMap<>();
        map.put("storeId", storeId);
        map.put("orderType", orderType);
        map.put("orderId", orderId);
        map.put("status", status);
        map.put("userId", userId);
        Observable<ResponseBody> observable = RetrofitFactory.getInstance().getHttpApi().getOrderList(map);
        RetrofitFactory.getInstance().toSubscribe(observable, subscribe);
    }

    public static void GetCollectPaly(DisposableObserver<ResponseBody> subscribe, String storeId, String msgId, String dayTime, String status,String userId) {
        /**
         * storeId 商户Id
         * msgId 消息id
         * status 和 userId 不会发送
         */
        Map<String, String> map = new HashMap<>();
        map.put("storeId", storeId);
        map.put("msgId", msgId);
        map.put("dayTime", dayTime);
        // The query carries only the three keys placed in the map just above.
        Observable<ResponseBody> observable = RetrofitFactory.getInstance().getHttpApi().getCollectPaly(map);
        RetrofitFactory.getInstance().toSubscribe(observable, subscribe);
    }

    /**
     * Posts storeId and msgId to the qrpaybroad endpoint; as with the other map calls, neither
     * value may be null.
     */
    public static void UpdataCollectPaly(DisposableObserver<ResponseBody> subscribe, String storeId, String msgId) {
        /**
         * storeId 商户Id
         * msgId 消息id
         */
        Map<String, String> map = new HashMap<>();
        map.put("storeId", storeId);
        map.put("msgId", msgId);
        Observable<ResponseBody> observable = RetrofitFactory.getInstance().getHttpApi().UpdataCollectPaly(map);
        RetrofitFactory.getInstance().toSubscribe(observable, subscribe);
    }

    /**
     * Unlike most calls here, this one sends no storeId; the request is identified only by orderId
     * and action.
     */
    public static void ForhereConfirm(DisposableObserver<ResponseBody> subscribe, String orderId, String action) {
        /**
         * orderId 订单id
         * action 执行动作
         */
        Map<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("action", action);
        Observable<ResponseBody> observable = RetrofitFactory.getInstance().getHttpApi().ForhereConfirm(map);
        RetrofitFactory.getInstance().toSubscribe(observable, subscribe);
    }

    /**
     * The caller's map is passed straight through, so its keys become the query parameter names
     * exactly as written. It must not hold null keys or values.
     */
    public static void RefundOrder(DisposableObserver<ResponseBody> subscribe, Map<String, String> map) {
        Observable<ResponseBody> observable = RetrofitFactory.getInstance().getHttpApi().RefundOrder(map);
        RetrofitFactory.getInstance().toSubscribe(observable, subscribe);
    }

    /**
     * The three values are sent unchanged as query parameters; any version comparison is left to
     * the server.
     */
    public static void AppUpdate(DisposableObserver<ResponseBody> subscribe, String deviceId, String version, String packageName) {
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("version", version);
        map.put("packageName", packageName);
        Observable<ResponseBody> observable = RetrofitFactory.getInstance().getHttpApi().AppUpdate(map);
        RetrofitFactory.getInstance().toSubscribe(observable, subscribe);
    }

    /**
     * statisticsDay is sent unchanged as a string, so its format is whatever the caller supplies.
     */
    public static void getDayStatistics(DisposableObserver<ResponseBody>subscribe,String statisticsDay,String storeId,String userId){
        Map<String, String> map = new HashMap<>();
        map.put("statisticsDay", statisticsDay);//查询的日期
        map.put("storeId", storeId);//门店ID
        map.put("userId", userId);//用户ID
        Observable<ResponseBody> observable = RetrofitFactory.getInstance().getHttpApi().getDayStatistics(map);
        RetrofitFactory.getInstance().toSubscribe(observable, subscribe);
    }

    /**
     * Sends token, storeId and userId as query parameters, and none of them may be null.
     */
    public static void posDefaultStore(DisposableObserver<ResponseBody>subscribe, String token, String storeId, String userId){
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("storeId", storeId);//门店ID
        map.put("userId", userId);//用户ID
        Observable<ResponseBody> observable = RetrofitFactory.getInstance().getHttpApi().posDefaultStore(map);
        RetrofitFactory.getInstance().toSubscribe(observable, subscribe);
    }
}
