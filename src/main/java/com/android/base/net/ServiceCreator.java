package com.android.base.net;

import com.android.base.helper.GsonHelper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit (OkHttp, Gson, RxJava 2 observables) on HostConfig.baseUrl(); services that take
 * full URLs through @Url are not bound to it.
 */
public class ServiceCreator {
    private final Retrofit retrofit;

    private ServiceCreator() {
        retrofit = new Retrofit.Builder()
                .baseUrl(HostConfig.baseUrl())
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create(GsonHelper.get()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    private static class InstanceHolder {
        static final ServiceCreator INSTANCE = new ServiceCreator();
    }

    public static ServiceCreator getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public <T> T create(Class<T> cls) {
        return retrofit.create(cls);
    }
}
