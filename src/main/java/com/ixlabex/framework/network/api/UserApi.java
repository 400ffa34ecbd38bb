/*
 * Singleton wrapper over three GET endpoints: anonymous register and WeChat login on the secondary
 * host, both returning an access key, and the user message call on the primary host. Each method
 * creates the Retrofit service, sends the shared common parameters as headers with its own query
 * map, unwraps BaseResponse through ResponseMapper, then applies RxHelper's transformer. Callers
 * get the bare model and must subscribe to start the request.
 */
package com.ixlabex.framework.network.api;

import com.android.base.helper.RxHelper;
import com.android.base.net.BaseResponse;
import com.android.base.net.Params;
import com.android.base.net.ResponseMapper;
import com.meltezo.lib_tongdun.TongdunHelper;
import com.ixlabex.framework.model.VmAccessKey;
import com.ixlabex.framework.model.VmUserData;
import com.ixlabex.framework.network.handler.CommonParams;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public class UserApi extends BaseApi {

    public static UserApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM runs this initializer once, on the first getInstance call.
     */
    private static class SingletonHolder {
        public static final UserApi INSTANCE = new UserApi();
    }

    private UserApi() {
    }

    private interface UserService {

        /**
         * The full URL is passed at call time, so one interface serves both hosts.
         */
        @GET
        Observable<BaseResponse<VmAccessKey>> fetchAccessKey(@Url() String url,
                                                    @HeaderMap Map<String, Object> head,
                                                    @QueryMap Map<String, Object> params);


        @GET
        Observable<BaseResponse<VmUserData>> fetchUserData(@Url() String url,
                                                    @HeaderMap Map<String, Object> head,
                                                    @QueryMap Map<String, Object> params);

    }

    public Observable<VmAccessKey> register() {
        return createService(UserService.class).fetchAccessKey(prependSecondaryUrl("bp/user/register"), CommonParams.commonParams(), Params.builder().build())
                .map(new ResponseMapper())
                .compose(RxHelper.transformer());
    }

    /**
     * The authCode goes out together with the blackBox value TongdunHelper holds at call time.
     */
    public Observable<VmAccessKey> loginByWechat(String authCode) {
        return createService(UserService.class).fetchAccessKey(prependSecondaryUrl("bp/user/bindOrLoginByWechat"),
                CommonParams.commonParams(),
                Params.builder()
                        .put("authCode", authCode)
                        .put("blackBox", TongdunHelper.blackBox)
                        .build())
                .map(new ResponseMapper())
                .compose(RxHelper.transformer());
    }

    public Observable<VmUserData> fetchUserMessage() {
        return createService(UserService.class).fetchUserData(prependBaseUrl("g6-animal/user/message"), CommonParams.commonParams(), Params.builder().build())
                .map(new ResponseMapper())
                .compose(RxHelper.transformer());
    }


}
