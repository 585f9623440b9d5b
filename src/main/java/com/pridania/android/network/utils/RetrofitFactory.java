/*
 * Lazily builds one Retrofit client whose HttpApi is shared by all callers, reading the server
 * address from the base_url string resource. AppUtils.init must run before the first getInstance,
 * because the constructor reads AppUtils.getContext.
 */
package com.pridania.android.network.utils;

import android.content.Context;

import com.pridania.android.network.AppUtils;
import com.pridania.android.network.api.HttpApi;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitFactory {

    private static RetrofitFactory instance;
    private final HttpApi httpApi;

    private RetrofitFactory() {
        //服务器地址在资源 base_url 中配置
        Context context = AppUtils.getContext();
        // getIdentifier returns 0 when base_url is absent, and getString then throws
        // Resources.NotFoundException; Retrofit also rejects a base URL whose path does not end in
        // "/".
        String baseUrl = context.getString(context.getResources().getIdentifier("base_url", "string", context.getPackageName()));
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
        // No converter factory is added, so endpoints return raw bodies such as the ResponseBody
        // that OnSuccessAndFaultSub parses.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        httpApi = retrofit.create(HttpApi.class);
    }

    /**
     * synchronized keeps concurrent first calls from building two instances.
     */
    public static synchronized RetrofitFactory getInstance() {
        if (instance == null)
            instance = new RetrofitFactory();
        return instance;
    }

    public HttpApi getHttpApi() {
        return httpApi;
    }

    /**
     * 在io线程请求，在主线程回调
     */
    public <T> void toSubscribe(Observable<T> observable, DisposableObserver<T> observer) {
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
