/*
 * Singleton client for the ad and task server, built on OkHttp, Retrofit and RxJava 2. Typed calls
 * go through the lazily built AdService. data() unwraps the BaseResponse envelope and turns a
 * non-zero code into an error; onMain() passes the whole envelope to callers that read the code
 * themselves. Both run the request on the io scheduler and deliver on the main thread. Hits and
 * events are posted as forms through the header-adding client, and tracker URLs go through the
 * plain client; both are enqueued, and their responses are closed unread.
 */
package com.meltezo.adsdkgroup.loader;

import android.util.Log;
import android.view.View;

import com.meltezo.adsdkgroup.AdSdkHolder;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.hit.UserProperty;
import com.meltezo.adsdkgroup.loader.convert.BaseResponse;
import com.meltezo.adsdkgroup.model.AdEntity;
import com.meltezo.adsdkgroup.model.task.AdDownLoadTaskData;
import com.meltezo.adsdkgroup.model.task.DownLoadWakeUpTask;
import com.meltezo.adsdkgroup.model.task.RewardMessage;
import com.meltezo.adsdkgroup.model.task.TaskWall;
import com.meltezo.adsdkgroup.model.task.TaskWallConfig;
import com.meltezo.adsdkgroup.model.task.TaskWallMsg;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The ad and task server's API (root: AdSdkHolder's adServerUrl). Every request carries the user
 * key and app id as headers; answers arrive on the main thread. Hits, events and trackers are
 * fire-and-forget.
 */
public class SdkLoaderAd {
    /**
     * Created when the class loads. The constructor does nothing, so the Retrofit service is built
     * only when service() first runs.
     */
    private static final SdkLoaderAd INSTANCE = new SdkLoaderAd();

    /** Plain client for the ads' own tracker URLs. */
    private final OkHttpClient client = new OkHttpClient();
    /** Client for the ad server: adds the user's headers. */
    private final OkHttpClient serverClient = client.newBuilder().addInterceptor(chain -> {
        // The holder is read on every request, so a changed app id, user key or app key applies to
        // the next request without rebuilding the client.
        AdSdkHolder holder = AdSdkHolder.getInstance();
        // header() replaces any header of the same name on the request. appId is always sent, as
        // text.
        Request.Builder builder = chain.request().newBuilder().header("appId", String.valueOf(holder.getAppId()));
        // OkHttp rejects a null header value, so a missing key leaves the header off instead.
        if (holder.getUserKey() != null) {
            builder.header("userKey", holder.getUserKey());
        }
        if (holder.getAppKey() != null) {
            builder.header("appKey", holder.getAppKey());
        }
        return chain.proceed(builder.build());
    }).build();
    /**
     * Built on first use by service() and only read through that synchronized method.
     */
    private AdService service;

    /**
     * Paths are relative to the base URL given in service(). Retrofit rejects a base URL that does
     * not end in '/'.
     */
    private interface AdService {
        /**
         * The query map is the one getAd builds: user properties plus the request's position
         * fields.
         */
        @GET("load")
        Observable<BaseResponse<AdEntity>> load(@QueryMap Map<String, String> params);

        @GET("task/wall/redState")
        Observable<BaseResponse<TaskWallConfig>> taskWallRedState(@Query("posId") int posId);

        @GET("config/byName")
        Observable<BaseResponse<TaskWallMsg>> taskWallMsg(@Query("name") String name);

        @GET("task/wall/list")
        Observable<BaseResponse<TaskWall>> taskWall(@Query("posId") int posId);

        /**
         * These form posts return the raw envelope, so callers read code and msg themselves.
         */
        @FormUrlEncoded
        @POST("task/wall/redEnvelope")
        Observable<BaseResponse> addTaskWallRedEnvelope(@Field("posId") int posId, @Field("rewardNum") int rewardNum);

        @FormUrlEncoded
        @POST("task/wall/reward")
        Observable<BaseResponse> addTaskWallReward(@Field("adId") int adId, @Field("rewardGold") int rewardGold,
                                                   @Field("posId") int posId, @Field("isLucky") boolean isLucky);

        @GET("task/download/config")
        Observable<BaseResponse<AdDownLoadTaskData.Config>> downLoadTaskConfig();

        @GET("task/download/wakeUp")
        Observable<BaseResponse<DownLoadWakeUpTask>> downLoadWakeUp();

        @FormUrlEncoded
        @POST("task/download/wakeUp/remove")
        Observable<BaseResponse> removeDownLoadWakeUp(@Field("pkgName") String pkgName);

        @FormUrlEncoded
        @POST("task/download/reward")
        Observable<BaseResponse<RewardMessage>> addDownLoadTaskReward(@Field("adId") long adId, @Field("adType") int adType,
                                                                      @Field("expired") boolean expired, @Field("pkgName") String pkgName,
                                                                      @Field("launchOnly") boolean launchOnly, @Field("title") String title);

        @FormUrlEncoded
        @POST("task/download/wakeUp/reward")
        Observable<BaseResponse<RewardMessage>> addDownLoadWakeUpReward(@Field("adId") long adId, @Field("pkgName") String pkgName);
    }

    private SdkLoaderAd() {
    }

    public static SdkLoaderAd getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that two threads calling at once cannot build two services. The server URL
     * is read only here, once, so a later change in AdSdkHolder does not reach these calls; post()
     * reads the URL on every call.
     */
    private synchronized AdService service() {
        if (service == null) {
            service = new Retrofit.Builder()
                    .baseUrl(AdSdkHolder.getInstance().getServerUrl())
                    .client(serverClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(AdService.class);
        }
        return service;
    }

    /** The whole envelope, on the main thread. */
    private static <T> Observable<T> onMain(Observable<T> observable) {
        // subscribeOn(io) runs the HTTP call off the UI thread. observeOn(main) delivers onNext
        // and onError on the UI thread, so observers may touch views.
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** The envelope's data, on the main thread; a code other than 0 arrives as an error. */
    private static <T> Observable<T> data(Observable<BaseResponse<T>> observable) {
        // The map runs before onMain, so the code check runs on the io thread and its exception
        // arrives on the main thread as onError.
        return onMain(observable.map(new Function<BaseResponse<T>, T>() {
            @Override
            public T apply(BaseResponse<T> response) throws Exception {
                // Example: {code: 3, msg: "x"} becomes IOException "ad server code 3: x" in
                // onError. With code 0 and a null data field, RxJava 2 does not allow map to
                // return null, so that also ends in onError, with a NullPointerException.
                if (response.code != 0) {
                    throw new IOException("ad server code " + response.code + ": " + response.msg);
                }
                return response.data;
            }
        }));
    }

    /** Which source serves the position, and the ad itself when it is the server's own. */
    public Observable<AdEntity> getAd(BaseAdRequestConfig config) {
        // The map starts from the user properties, so a request key of the same name overwrites
        // that property.
        Map<String, String> params = userParams();
        params.put("posId", String.valueOf(config.getRequestPosId()));
        params.put("adPage", String.valueOf(config.getAdPage()));
        params.put("position", String.valueOf(config.getPosition()));
        // Every value is sent as text; the boolean becomes "true" or "false".
        params.put("goldPosition", String.valueOf(config.isGoldPostion()));
        params.put("width", String.valueOf(config.getAdWidth()));
        params.put("height", String.valueOf(config.getAdHight()));
        // String.valueOf turns a null extra into the text "null", so both keys are always present.
        params.put("extraData", String.valueOf(AdSdkHolder.getInstance().getExtraData()));
        params.put("extraInfo", String.valueOf(AdSdkHolder.getInstance().getExtraInfo()));
        return data(service().load(params));
    }

    public Observable<TaskWallConfig> getTaskWallRedState(int posId) {
        return data(service().taskWallRedState(posId));
    }

    /** The task wall's scrolling withdrawal messages, a named server config. */
    public Observable<TaskWallMsg> getConfigByName() {
        // The config name is fixed; the server returns the config it stores under that name.
        return data(service().taskWallMsg("taskWallMsg"));
    }

    public Observable<TaskWall> getTaskWallData(int posId) {
        return data(service().taskWall(posId));
    }

    /** Withdraws a red envelope; code != 0 once today's limit is reached. */
    public Observable<BaseResponse> addTaskWallRedEnvelope(int posId, int rewardNum) {
        // The answer is not unwrapped, so the caller can tell the daily-limit code apart from
        // success.
        return onMain(service().addTaskWallRedEnvelope(posId, rewardNum));
    }

    public Observable<BaseResponse> addTaskWallReward(int adId, int rewardGold, int posId, boolean isLucky) {
        return onMain(service().addTaskWallReward(adId, rewardGold, posId, isLucky));
    }

    public Observable<AdDownLoadTaskData.Config> getDownLoadTaskConfig() {
        return data(service().downLoadTaskConfig());
    }

    /** Wake-up rows for today and tomorrow, today's first. */
    public Observable<DownLoadWakeUpTask> getDownLoadWakeUp() {
        return data(service().downLoadWakeUp());
    }

    public Observable<BaseResponse> removeDownLoadWakeUp(String pkgName) {
        return onMain(service().removeDownLoadWakeUp(pkgName));
    }

    /**
     * expired: the task's timeout had passed; launchOnly: the reward for launching an app that is
     * already installed.
     */
    public Observable<RewardMessage> addDownLoadTaskReward(long adId, int adType, boolean expired, String pkgName,
                                                           boolean launchOnly, String title) {
        return data(service().addDownLoadTaskReward(adId, adType, expired, pkgName, launchOnly, title));
    }

    public Observable<RewardMessage> addDownLoadWakeUpReward(long adId, String pkgName) {
        return data(service().addDownLoadWakeUpReward(adId, pkgName));
    }

    /** Fires an API ad's impression trackers; __WIDTH__ and __HEIGHT__ become the ad view's size. */
    public void adApiExposureTracks(List<String> urls, View root) {
        // A null list is skipped, and an empty one sends nothing.
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            // Example: "...w=__WIDTH__&h=__HEIGHT__" for a 1080x300 view becomes "w=1080&h=300".
            // The size is read now, so a view not yet laid out gives 0. OkHttp's url() throws on a
            // malformed URL, which stops the trackers that follow it.
            fire(client, new Request.Builder().url(url
                    .replace("__WIDTH__", String.valueOf(root.getWidth()))
                    .replace("__HEIGHT__", String.valueOf(root.getHeight()))).build());
        }
    }

    /** Fires an API ad's click trackers, their macros already filled. */
    public void adApiClickTracks(List<String> urls) {
        if (urls == null) {
            return;
        }
        // The URLs are sent as they are; any macro left in them is not replaced here.
        for (String url : urls) {
            fire(client, new Request.Builder().url(url).build());
        }
    }

    /** Records an ad event (exposure, click, close, download_failed, ...). */
    public void adHit(String action, boolean isDownloadApp, int adType, BaseAdRequestConfig config) {
        // A fresh map with the user properties; the event fields written next replace any
        // properties of the same name.
        Map<String, String> params = userParams();
        params.put("action", action);
        params.put("downloadApp", String.valueOf(isDownloadApp));
        params.put("adType", String.valueOf(adType));
        // Without a config only the action, the download flag and the ad type are sent.
        if (config != null) {
            params.put("posId", String.valueOf(config.getRequestPosId()));
            // posId is the position the app asked for. codeId is the network slot id that
            // SdkAdLoader stored with setPosId.
            params.put("codeId", String.valueOf(config.getPosId()));
            params.put("adPage", String.valueOf(config.getAdPage()));
            params.put("position", String.valueOf(config.getPosition()));
        }
        post("hit", params);
    }

    /** Records an analytics event of the SDK's screens (see SdkHit). */
    public void event(String name, Map<String, String> params) {
        // Order matters: the caller's params overwrite user properties, and the event name is
        // written last, so an "event" key in params cannot replace it.
        Map<String, String> all = userParams();
        all.putAll(params);
        all.put("event", name);
        post("event", all);
    }

    /**
     * Returns a new map on each call, so callers may add to it. It stays empty when no user
     * property is set.
     */
    private Map<String, String> userParams() {
        Map<String, String> params = new HashMap<>();
        UserProperty property = AdSdkHolder.getInstance().getUserProperty();
        if (property != null) {
            property.putTo(params);
        }
        return params;
    }

    /**
     * String.valueOf turns a null map value into the text "null" instead of passing null to the
     * form.
     */
    private void post(String path, Map<String, String> params) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.add(e.getKey(), String.valueOf(e.getValue()));
        }
        // The path is appended to the server URL as is, so that URL must end in '/'. It is read
        // again on every post.
        fire(serverClient, new Request.Builder().url(AdSdkHolder.getInstance().getServerUrl() + path).post(body.build()).build());
    }

    private static void fire(OkHttpClient client, Request request) {
        // enqueue runs the call on OkHttp's own threads. Nothing is returned to the caller, and a
        // failure is only logged.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("SdkLoaderAd", "not sent: " + call.request().url(), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is never read, but the response must be closed to release its
                // connection.
                response.close();
            }
        });
    }
}
