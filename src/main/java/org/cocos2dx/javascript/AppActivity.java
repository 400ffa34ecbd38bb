/*
 * Hosts a Cocos2d-x JavaScript game on Android and acts as its bridge to native services. The game
 * calls the static methods here, and most of them hop onto the UI thread through myAct. They do
 * the native work, such as WeChat login, share and subscribe, ad loading, package checks,
 * downloads and analytics. Each reports back by evaluating a named JS function through
 * callJsFunction or callJsFunctionNoDelay. WeChat responses arrive as WxEvent on EventBus, and
 * login then runs bindWx, login and requestUserInfo in that order before the merged user and
 * device data reach wxLoginResult. Image ads depend on JS first recording the view's state through
 * viewOpenStatus.
 */
package org.cocos2dx.javascript;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.base.config.DeviceConfig;
import com.android.base.util.TextUtil;
import com.android.base.helper.Pref;
import com.android.base.helper.InviteHelper;
import com.android.base.helper.ScreenHelper;
import com.android.base.helper.SystemHelper;
import com.android.base.helper.download.DownloadManager;
import com.android.base.helper.download.callback.DownloadCallback;
import com.android.base.net.NetConfig;
import com.android.base.net.exception.ApiException;
import com.bumptech.glide.Glide;
import com.meltezo.adsdkgroup.AdSdkHolder;
import com.meltezo.adsdkgroup.listener.AdInteractionListener;
import com.meltezo.adsdkgroup.listener.AdLoadCallback;
import com.meltezo.adsdkgroup.listener.DislikeListener;
import com.meltezo.adsdkgroup.listener.DownloadListener;
import com.meltezo.adsdkgroup.listener.ReadTaskCallListener;
import com.meltezo.adsdkgroup.listener.RewardAdListener;
import com.meltezo.adsdkgroup.activity.ReadTaskActivity;
import com.meltezo.adsdkgroup.helper.CallbackRegistry;
import com.meltezo.adsdkgroup.helper.TaskDownloader;
import com.meltezo.adsdkgroup.helper.UriOpener;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.loader.SdkAdLoader;
import com.meltezo.adsdkgroup.model.CAdData;
import com.meltezo.adsdkgroup.model.CAdDataGdtTemplate2;
import com.meltezo.adsdkgroup.model.task.ReadTask;
import com.meltezo.adsdkgroup.model.video.CAdVideoData;
import com.meltezo.lib_tongdun.TongdunHelper;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ixlabex.framework.listener.SplashListener;
import com.ixlabex.framework.activity.SplashView;
import com.ixlabex.framework.adsdk.AdSdkHelper;
import com.ixlabex.framework.analytics.event.EventTracker;
import com.ixlabex.framework.application.App;
import com.ixlabex.framework.network.api.UserApi;
import com.ixlabex.framework.network.handler.BaseObserver;
import com.ixlabex.framework.model.ShareInfo;
import com.ixlabex.framework.model.VmAccessKey;
import com.ixlabex.framework.model.VmUserData;
import com.ixlabex.framework.utils.CountDownHelper;
import com.ixlabex.framework.utils.LocationHelper;
import com.ixlabex.framework.utils.PermissionHelper;
import com.ixlabex.framework.utils.ShareHelper;
import com.ixlabex.wjnc.R;
import com.ixlabex.wjnc.wxapi.WxEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Assigned only in onCreate of the task-root instance. Nearly every static bridge method
     * dereferences it, so none of them may run before that assignment.
     */
    public static AppActivity myAct;
    /**
     * Maps a JS view name to the state written by viewOpenStatus. handleImageAdLoad renders only
     * when the stored value is 1, fails the ad on any other value, and stops after the success
     * callback when the name was never recorded.
     */
    public static Map<String, Integer> viewStateMap = new HashMap<>();
    /**
     * Reset to false by each renderVideoAd and set to true by onVideoComplete or onExtraReward.
     * The code shown only writes it.
     */
    public boolean blnVideoCompleted = false;
    /**
     * Keeps bindWx from starting a second login while one is in flight. Both login callbacks clear
     * it; wxLoginSuc calls login without checking it.
     */
    private boolean isBindingRequest;
    /**
     * Created only when bindWx has to wait for TongdunHelper.blackBox.
     */
    private CountDownTimer countDownTimer;
    /**
     * Hands the loaded image ad from handleImageAdLoad to renderAd. renderAd dereferences it
     * without a null check, so it must be set before renderAd runs.
     */
    private CAdData cAdData;
    /**
     * Static and created by weixin_Init. Every subscribe, login and share request goes through it,
     * so those calls need weixin_Init to have run first.
     */
    public static IWXAPI wx_api;// IWXAPI 是第三方app和微信通信的openapi接口
    /**
     * The pending video ad. It is set by the load callback and cleared on load failure, on an
     * unsupported render type and when the ad closes.
     */
    private CAdVideoData cAdVideoData;
    private long exitTime = 0;
    /**
     * Flipped to true by the splash listener. getSplashAdState and onSplashAdDone read it to tell
     * JS whether the splash has finished.
     */
    public boolean isSplashAdDone = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An instance that is not the root of its task stops here, right after super.onCreate. It
        // skips all setup, including myAct, the WeChat API and the EventBus registration;
        // onDestroy applies the same check.
        if (!isTaskRoot()) {
            return;
        }
        EventTracker.trackStartup();
        TongdunHelper.init(this, false);
        // Set before weixin_Init and the overlays so the static bridge methods have an activity
        // once the game starts calling them.
        myAct = this;
        weixin_Init();
        // addLoadBg reads the "isHide" flag before the next line resets it. A true value left in
        // the registry by an earlier hideLoadBg therefore skips the load background this once.
        addLoadBg();
        CallbackRegistry.getInstance().put("isHide", false);
        // The splash is added after the load background, and later content views sit above earlier
        // ones in the content frame, so the splash covers both the load background and the game
        // surface.
        addSplashBg();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Permission outcomes come back through onRequestPermissionsResult and onActivityResult,
        // and both forward them to PermissionHelper.
        PermissionHelper.requestPermissions(this);
        EventTracker.trackStatus("通知开启状态", SystemHelper.isDebug() ? "" : "");
        // Registration is needed before any WeChat response is posted, because login, share and
        // subscribe results all reach onEventMainThread.
        registerEventBus();

    }

    /**
     * Checks isRegistered first because EventBus throws if the same subscriber registers twice.
     */
    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Initializes core, analytics and push in that order, each with the Application context rather
     * than this activity.
     */
    public void afterPermissionGranted() {
        DeviceConfig.initCore(getApplication());
        DeviceConfig.initAnalytics(getApplication());
        DeviceConfig.initPush(getApplication());
    }

    /**
     * Inflates a full-screen load background over the game surface. It is skipped once hideLoadBg
     * has marked the registry, and hideLoadBg later hides it through the id load_bg.
     */
    private void addLoadBg() {
        if (Boolean.TRUE.equals(CallbackRegistry.getInstance().get("isHide"))) {
            return;
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_load_bg, null);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        Cocos2dxHelper.getActivity().addContentView(view, param);
        view.requestLayout();
    }

    /**
     * Adds the full-screen splash view. Its finish callback is the only place isSplashAdDone
     * becomes true, and JS polls that flag through getSplashAdState.
     */
    private void addSplashBg() {
        SplashView splashView = new SplashView(this);
        splashView.setSplashListener(new SplashListener() {
            @Override
            public void onSplashFinished() {
                isSplashAdDone = true;
            }
        });
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        Cocos2dxHelper.getActivity().addContentView(splashView, param);
        splashView.requestLayout();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // The chooser's arguments are the red, green, blue, alpha, depth and stencil bit sizes:
        // 5/6/5 colour, no alpha, 16-bit depth and 8-bit stencil.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // AppActivity should use 16bit, RGB_565
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        glSurfaceView.setBackgroundResource(R.color.white);

        return glSurfaceView;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Mirrors the check in onCreate, so only the instance that registered with EventBus
        // unregisters.
        if (!isTaskRoot()) {
            return;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards so that PermissionHelper can finish flows it started with an activity result,
        // for example a settings screen.
        PermissionHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("===", "===onRestart....");


        // Tells JS the app came back to the foreground. The report goes through the 300 ms delayed
        // path, so it arrives after onRestart has already returned.
        callJsFunction("onRestartCallback", "1");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("===", "===onStop....");

        // The matching background notice, also sent with the 300 ms delay.
        callJsFunction("onStopCallback", "1");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Posts a WeChat subscribe request on the UI thread. The reply comes back as a Subscribe
     * WxEvent, and onEventMainThread hands it to onWxSubscribeMessage.
     */
    public static void wxSubscribeMessage(final String templateId) {
        myAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("===", "===拉起订阅消息");
                SubscribeMessage.Req subscribeMsgReq = new SubscribeMessage.Req();
                subscribeMsgReq.scene = 8888;// 订阅消息的场景值

                subscribeMsgReq.templateID = templateId;// 订阅消息的模板id
                subscribeMsgReq.reserved = "hello";// 填入一个透传字段

                wx_api.sendReq(subscribeMsgReq);
            }
        });
    }

    /**
     * Converts WeChat's reply into a valid JS argument before calling the JS handler, because
     * callJsFunction splices its data into the script text unquoted.
     */
    public void onWxSubscribeMessage(String data) {
        callJsFunction("onWxSubscribeMessage", toJsArgument(data));
    }

    /**
     * Parses the input as JSON and serializes it again, so valid JSON passes through as a JS
     * literal; for example {"a":1} stays an object. Input that fastjson cannot parse is serialized
     * as a quoted JSON string instead, so raw text never lands in the script as code.
     */
    private static String toJsArgument(String data) {
        try {
            return com.alibaba.fastjson.JSON.toJSONString(com.alibaba.fastjson.JSON.parse(data));
        } catch (Exception e) {
            return com.alibaba.fastjson.JSON.toJSONString(data);
        }
    }

    /**
     * The third argument of createWXAPI asks the SDK to check the app signature. registerApp must
     * run before any sendReq is made.
     */
    public static void weixin_Init() {
        wx_api = WXAPIFactory.createWXAPI(Cocos2dxHelper.getActivity(), "",
                true);
        wx_api.registerApp("");
    }

    // 微信登录请求
    public static void weixin_login(String state) {
        EventTracker.trackClick("", "");
        Log.e("", "====-----AppActivity weixin_login请求登录");
        // send oauth request
        final SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for profile access. The state string is sent with the request so
        // the caller can match the OAuth reply to it.
        req.scope = "snsapi_userinfo";
        req.state = state;
        wx_api.sendReq(req);
    }

    /**
     * Goes straight to login, skipping both the isBindingRequest guard and the blackBox wait that
     * bindWx applies.
     */
    public void wxLoginSuc(String code) {
        login(code);
    }

    /**
     * Builds the script as name(data), so data must already be a JS expression such as "1" or
     * serialized JSON. The task runs on a new Timer thread after 300 ms and then queues evalString
     * onto the GL thread, where the JS engine runs. A later callJsFunctionNoDelay call can
     * therefore reach JS before an earlier delayed call.
     */
    public static void callJsFunction(final String functionName, final String data) {
        final String script = functionName + "(" + data + ")";

        TimerTask task = new TimerTask() {
            public void run() {
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString(script);
                    }
                });
            }
        };

        Timer timer = new Timer();
        timer.schedule(task, 300);

    }

    /**
     * Evaluates on the GL thread without the 300 ms timer. Download progress uses it so that
     * back-to-back updates reach JS in the order they were issued, and the back key uses it so the
     * game reacts at once.
     */
    public static void callJsFunctionNoDelay(final String functionName, final String data) {
        final String script = functionName + "(" + data + ")";
        myAct.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    public static void copyText(final String text) {
        myAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ClipData and the content ClipboardManager exist from API 11. Older devices fall
                // back to the text-only ClipboardManager.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager copy = (ClipboardManager) myAct.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", text);  //text为复制对象
                    copy.setPrimaryClip(clip);
                } else {
                    android.text.ClipboardManager copy = (android.text.ClipboardManager) myAct.getSystemService(Context.CLIPBOARD_SERVICE);
                    copy.setText(text);//text为复制对象
                }
            }
        });
    }

    /**
     * Posts to the UI thread because a Toast must be created on a thread that has a Looper, and
     * callers may be on the GL thread.
     */
    public static void showToast(final String text) {
        myAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(myAct, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns silently when the file is missing and always posts to the Moments timeline. The
     * caller's transaction string is passed through so the response can be matched to this
     * request. It runs on the calling thread.
     */
    public void sharePicByFile(File file, String transaction) {
        if (!file.exists())
            return;

        Bitmap img = BitmapFactory.decodeFile(file.toString());
        WXImageObject picture = new WXImageObject(img);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = picture;
        // The 150x150 thumbnail is compressed without recycling, since needRecycle is false, and
        // img is not recycled here either.
        Bitmap thumb = Bitmap.createScaledBitmap(img, 150, 150, true);

        msg.thumbData = bmpToByteArray(thumb, false);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        req.transaction = transaction;
        wx_api.sendReq(req);
    }

    /**
     * Downloads the image from url, builds a 100x100 thumbnail and sends it to WeChat. A scene of
     * 0 goes to a chat session and any other value goes to Moments. Any exception is only printed,
     * so JS gets no callback on failure.
     */
    public static void shareToWeChat(final int scene, final String url) {
        myAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("tt", "" + scene + " " + url);
                    Bitmap img = BitmapFactory.decodeStream(new URL(url).openStream());

                    WXImageObject picture = new WXImageObject(img);
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = picture;
                    // The thumbnail is scaled before img.recycle() on the next line; after
                    // recycling, the original bitmap's pixels can no longer be read.
                    Bitmap thumb = Bitmap.createScaledBitmap(img, 100, 100, true);
                    img.recycle();

                    msg.thumbData = bmpToByteArray(thumb, true);
                    msg.title = "";
                    SendMessageToWX.Req req = new SendMessageToWX.Req();

                    req.transaction = buildTransaction("img");
                    req.message = msg;
                    if (scene == 0) {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    } else {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }
                    //SendMessageToWX.Req.WXSceneSession  聊天界面    WXSceneTimeline 朋友圈  WXSceneFavorite  收藏
                    wx_api.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Produces a request id that is unique per millisecond, for example type "img" at millis
     * 123456 gives "img123456", or just "123456" when type is null.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Encodes the bitmap as PNG, which ignores the quality argument. Recycling afterwards does not
     * affect the result, because the bytes are already in the stream; closing a
     * ByteArrayOutputStream has no effect, so the catch is never taken.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Logs the memory class in MB plus the heap figures converted from bytes to MB; for example, a
     * maxMemory of 268435456 bytes prints 256.0.
     */
    public void displayMemory() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        int mMemory = am.getMemoryClass();
        System.out.println("get memory: " + mMemory);

        // 最大分配内存
        float maxMemory = (float) (Runtime.getRuntime().maxMemory() * 1.0 / (1024 * 1024));
        // 当前分配的总内存
        float totalMemory = (float) (Runtime.getRuntime().totalMemory() * 1.0 / (1024 * 1024));
        // 剩余内存
        float freeMemory = (float) (Runtime.getRuntime().freeMemory() * 1.0 / (1024 * 1024));

        System.out.println("get 最大maxMemory: " + maxMemory);
        System.out.println("get 总共totalMemory: " + totalMemory);
        System.out.println("get 剩余freeMemory: " + freeMemory);
    }

    /**
     * Adds an ad slot of width by height dp, centred horizontally with its top at offset times the
     * screen height. For example, offset 0.25 on a 2000 px screen gives a top margin of 500 px.
     * The slot stays invisible until renderAd makes ad_layout visible, and the slot must already
     * be attached when loadAd runs, because loadAd looks up container_native inside it.
     */
    public static void renderImageAd(final String viewName, final int width, final int height, final float offset) {
        myAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("", "renderImageAd " + width + " " + height + " " + offset);
                View view = LayoutInflater.from(AppActivity.getContext()).inflate(R.layout.layout_ad_image_page, null);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ScreenHelper.dp(width), ScreenHelper.dp(height));
                Cocos2dxHelper.getActivity().addContentView(view, param);
                // The cast works because the content frame converted the RelativeLayout params
                // into FrameLayout params when the view was added. Editing them here takes effect
                // after requestLayout.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                layoutParams.topMargin = (int) (ScreenHelper.screenHeight() * offset);

                view.setTag("adImage");
                view.requestLayout();
                view.setVisibility(View.INVISIBLE);
                myAct.loadAd(width, height, viewName);
            }
        });
    }

    /**
     * Bottom-anchored variant: full width, height plus 30 dp, raised by offset times the screen
     * height. The ad itself is still requested at width and height.
     */
    public static void renderImageAdToBottom(final String viewName, final int width, final int height, float offset) {
        myAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("", "renderImageAdToBottom " + width + " " + height + " " + offset);
                View view = LayoutInflater.from(AppActivity.getContext()).inflate(R.layout.layout_ad_image_page_2, null);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenHelper.dp(height + 30));
                Cocos2dxHelper.getActivity().addContentView(view, param);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                layoutParams.bottomMargin = (int) (ScreenHelper.screenHeight() * offset);

                view.setTag("adImage");
                view.requestLayout();
                view.setVisibility(View.INVISIBLE);
                myAct.loadAd(width, height, viewName);
            }
        });
    }

    /**
     * Removes the first view with id ad_layout that the window finds. When several ad slots were
     * added, each call removes only one of them.
     */
    public static void closeImageAd() {
        myAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("===", "====关闭广告closeImageAd");
                View view = Cocos2dxHelper.getActivity().getWindow().findViewById(R.id.ad_layout);
                if (view == null)
                    return;
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
            }

        });
    }

    /**
     * Test mode requests a different ad position id. JS receives videoAdResult "0" on failure, "1"
     * on load and "2" on close. A native ad therefore reports "1" twice, once here and once from
     * playVideoAd.
     */
    public static void renderVideoAd() {
        myAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int id;
                if (AdSdkHolder.getInstance().isTestMode()) {
                    id = 1000620;
                } else {
                    id = 1000512;
                }
                Log.e("===", "" + id);
                myAct.blnVideoCompleted = false;
                BaseAdRequestConfig baseAdRequestConfig = new BaseAdRequestConfig.Builder()
                        .setRequestPosId(id)
                        .setGoldPostion(false)
                        .setAdPage("adPage")
                        .setPosition(1)
                        .build();

                SdkAdLoader.loadVideo(Cocos2dxHelper.getActivity(), baseAdRequestConfig, new AdLoadCallback<CAdVideoData>() {
                    @Override
                    public void onAdLoad(CAdVideoData cAdVideoData) {
                        handleVideoLoad(cAdVideoData);
                    }

                    @Override
                    public void onAdFail(String msg) {
                        myAct.cAdVideoData = null;
                        callJsFunction("videoAdResult", "0");
                    }

                    public void handleVideoLoad(CAdVideoData cAdVideoData) {
                        callJsFunction("videoAdResult", "1");
                        myAct.cAdVideoData = cAdVideoData;
                        myAct.playVideoAd();
                    }
                });
            }
        });


    }

    public static void getEnv() {
        myAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sends "1" for the release environment and "0" for any other environment.
                callJsFunction("appEnv", TextUtil.isEqual(NetConfig.getEnv(), "release") ? "1" : "0");
            }
        });
    }

    /**
     * Sends the app version, environment, device identifiers, channel, invite code, location as
     * "lat,lng" and the stored user profile and access key to getAppInfoCallback in one JSON
     * object.
     */
    public static void getAppInfo() {
        myAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                JSONObject obj = new JSONObject();
                obj.put("versionName", "1.3.0");
                obj.put("env", TextUtil.isEqual(NetConfig.getEnv(), "release") ? "1" : "0");
                obj.put("", "android");
                obj.put("oaid", Pref.getString("oaid", ""));
                obj.put("mac", DeviceConfig.mac);
                obj.put("channel", DeviceConfig.channel);
                obj.put("inviteCode", InviteHelper.getInviteCode());
                obj.put("deviceId", DeviceConfig.deviceId);
                obj.put("brand", Build.MANUFACTURER);
                obj.put("osVersion", Build.VERSION.RELEASE);
                obj.put("gps", LocationHelper.getLatitude() + "," + LocationHelper.getLongitude());
                obj.put("userId", App.userId());
                obj.put("photoUrl", App.user().getPhotoUrl());
                obj.put("nickName", App.user().getNickName());
                obj.put("inviteCode", InviteHelper.getInviteCode());
                obj.put("accessKey", App.user().getAccessKey());

                callJsFunction("getAppInfoCallback", com.alibaba.fastjson.JSON.toJSONString(obj));
            }
        });
    }

    /**
     * getPackageInfo throws when the package is absent, which leaves packageInfo null and produces
     * code "0". The taskId is echoed back so JS can match the reply to its request.
     */
    public static void isPkgInstalled(final String pkgName, final int taskId) {
        myAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PackageInfo packageInfo = null;
                try {
                    packageInfo = myAct.getPackageManager().getPackageInfo(pkgName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (packageInfo == null) {
                    JSONObject obj = new JSONObject();
                    obj.put("pkgName", pkgName);
                    obj.put("code", "0");
                    obj.put("taskId", taskId);
                    callJsFunction("getPkgInstallCallback", com.alibaba.fastjson.JSON.toJSONString(obj));
                } else {
                    JSONObject obj = new JSONObject();
                    obj.put("pkgName", pkgName);
                    obj.put("code", "1");
                    obj.put("taskId", taskId);
                    callJsFunction("getPkgInstallCallback", com.alibaba.fastjson.JSON.toJSONString(obj));
                }
            }
        });
    }

    /**
     * Forwards a click event to analytics on the UI thread.
     */
    public static void hitClick(final String category, final String action) {
        myAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("===", "hitClick" + category + " " + action);
                EventTracker.trackClick(category, action);
            }
        });
    }

    /**
     * Forwards a page view to analytics on the UI thread.
     */
    public static void hitPageView(final String pageView) {
        myAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("===", "hitPageView" + pageView);
                EventTracker.trackPageView(pageView);
            }
        });
    }

    /**
     * There are three outcomes. A package that is not installed throws, and the catch reports code
     * "0". An installed package with no launcher activity logs and returns, so JS gets no
     * callback. Otherwise the package's launch intent is started in a new task and code "1" is
     * sent.
     */
    public static void openApp(final String pkgName) {
        myAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PackageManager packageManager = myAct.getPackageManager();
                try {
                    boolean have = false;

                    PackageInfo pi = packageManager.getPackageInfo(pkgName, 0);

                    Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                    resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    resolveIntent.setPackage(pi.packageName);

                    List<ResolveInfo> apps = packageManager.queryIntentActivities(resolveIntent, 0);

                    ResolveInfo ri = null;
                    Log.e("===", "===apps.size() " + apps.size());
                    for (int i = 0; i < apps.size(); i++) {
                        ri = apps.get(i);
                        Log.e("===", "===" + ri.activityInfo.applicationInfo.packageName);

                        if (ri != null && ri.activityInfo.applicationInfo.packageName.equals(pkgName)) {
                            have = true;
                            Intent intent = packageManager.getLaunchIntentForPackage(pkgName);
                            if (intent != null) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            myAct.startActivity(intent);
                            break;
                        }
                    }

                    Log.e("===", "" + have);

                    if (!have) {
                        Log.e("===", "=====no have app");
                        return;
                    }

                    Log.e("===", "=====have app");

                    JSONObject obj = new JSONObject();
                    obj.put("pkgName", pkgName);
                    obj.put("code", "1");
                    callJsFunction("openAppCallback", com.alibaba.fastjson.JSON.toJSONString(obj));
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("===", "===== " + e.getMessage());
                    JSONObject obj = new JSONObject();
                    obj.put("pkgName", pkgName);
                    obj.put("code", "0");
                    callJsFunction("openAppCallback", com.alibaba.fastjson.JSON.toJSONString(obj));
                }
            }
        });
    }

    /**
     * Runs on the calling thread and starts whatever activity resolves the URI in pagePath. Any
     * exception while building or starting the intent reports code "0"; pkgName is only echoed
     * back.
     */
    public static void openAppByScheme(final String pkgName, final String pagePath) {
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse(pagePath));
            intent.putExtra("", "");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myAct.startActivity(intent);

            JSONObject obj = new JSONObject();
            obj.put("pkgName", pkgName);
            obj.put("code", "1");
            callJsFunction("openAppCallback", com.alibaba.fastjson.JSON.toJSONString(obj));
        } catch (Exception e) {
            JSONObject obj = new JSONObject();
            obj.put("pkgName", pkgName);
            obj.put("code", "0");
            callJsFunction("openAppCallback", com.alibaba.fastjson.JSON.toJSONString(obj));
        }
    }

    /**
     * Reports to downLoadAppCallback with status "2" for progress, "1" for success and "0" for
     * failure, including a synchronous throw from download. Success sends total and current as 1
     * so JS can show 100%. Every report uses the no-delay path, which keeps progress events in
     * order.
     */
    public static void downLoadApp(final String url, final String pkgName, final int taskId) {
        myAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("===", "" + url);
                Log.e("===", "===下载taskId " + taskId);

                try {
                    DownloadManager.getInstance().download(
                            url,
                            new DownloadCallback() {
                                @Override
                                public void onReady(long totalLength) {
                                    Log.e("===", "===下载onReady " + totalLength);
                                }

                                @Override
                                public void onLoading(long current, long total) {
                                    // prog is used only in the log. When total is 0, float
                                    // division yields NaN or Infinity instead of throwing.
                                    float prog = ((float) current / total) * 100;
                                    JSONObject obj = new JSONObject();
                                    obj.put("taskId", taskId);
                                    obj.put("pkgName", pkgName);
                                    obj.put("total", total);
                                    obj.put("current", current);
                                    obj.put("status", "2");
                                    callJsFunctionNoDelay("downLoadAppCallback", com.alibaba.fastjson.JSON.toJSONString(obj));

                                    Log.e("===", "===下载onLoading " + total + " " + current + " prog=" + prog + " " + (int) prog);
                                }

                                @Override
                                public void onSuccess(File saveFile) {
                                    Log.e("===", "===下载onSuccess " + saveFile.getAbsolutePath());
                                    JSONObject obj = new JSONObject();
                                    obj.put("taskId", taskId);
                                    obj.put("pkgName", pkgName);

                                    obj.put("total", 1);
                                    obj.put("current", 1);
                                    obj.put("status", "1");

                                    callJsFunctionNoDelay("downLoadAppCallback", com.alibaba.fastjson.JSON.toJSONString(obj));
                                }

                                @Override
                                public void onFailure(String message) {
                                    JSONObject obj = new JSONObject();
                                    obj.put("taskId", taskId);
                                    obj.put("pkgName", pkgName);
                                    obj.put("total", 0);
                                    obj.put("current", 0);
                                    obj.put("status", "0");
                                    callJsFunctionNoDelay("downLoadAppCallback", com.alibaba.fastjson.JSON.toJSONString(obj));

                                    Log.e("===", "===下载onFailure " + message);
                                }
                            }
                    );
                } catch (Exception e) {
                    JSONObject obj = new JSONObject();
                    obj.put("taskId", taskId);
                    obj.put("pkgName", pkgName);
                    obj.put("total", 0);
                    obj.put("current", 0);
                    obj.put("status", "0");
                    callJsFunctionNoDelay("downLoadAppCallback", com.alibaba.fastjson.JSON.toJSONString(obj));

                    Log.e("===", "" + e.getMessage());
                }

            }
        });
    }

    public static void hideLoadBg() {
        myAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("", "hideLoadBg");
                // The flag is set before the view is hidden, so a later addLoadBg, for example in
                // a recreated activity, skips re-adding the background.
                CallbackRegistry.getInstance().put("isHide", true);
                View loadBg = myAct.findViewById(R.id.load_bg);
                if (loadBg != null) {
                    loadBg.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Starts a timed reading task. The listener is registered under "readTaskCall" before either
     * launch path runs, so it is in place when the task reports back. openType 1 opens the URL
     * externally and tracks it with TaskDownloader, and any other value opens ReadTaskActivity.
     */
    public static void startZkRead(final String url, final int openType, final int readTime,
                                   final int jumpTimes, final String pageName) {
        myAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReadTaskCallListener readTaskCallListener = new ReadTaskCallListener() {
                    @Override
                    public void onTaskFail() {
                        callJsFunction("zkTaskResult", "0");
                    }

                    @Override
                    public void onTaskResult(int code) {
                        EventTracker.trackClickWithUri("", "", pageName);
                        callJsFunction("zkTaskResult", "1");
                    }
                };
                ReadTask task = new ReadTask();
                task.readTime = readTime;
                // The openType argument only chooses between the two launch paths below; the task
                // object itself is always given openType 2.
                task.openType = 2;
                task.clkUrl = url;
                task.twiceJump = true;
                task.jumpTimes = jumpTimes;
                task.detail = "在页面认真阅读" + readTime + "秒，即可完成任务";
                Log.e("-----", "readTask-----" + url);
                CallbackRegistry.getInstance().register("readTaskCall", readTaskCallListener);
                if (openType == 1) {
                    UriOpener.open(Uri.parse(url));
                    new TaskDownloader(myAct, task).start();
                } else {
                    Intent readTaskIntent = new Intent(myAct, ReadTaskActivity.class);
                    readTaskIntent.putExtra("data", task);
                    readTaskIntent.putExtra("isReward", false);
                    readTaskIntent.putExtra("isTask", true);
                    readTaskIntent.putExtra("isOnlyTask", true);
                    myAct.startActivity(readTaskIntent);
                }
            }
        });
    }

    /**
     * Builds a share card from the inviter's fields plus the logged-in user and shares it to a
     * chat for sceneType 0 or to Moments otherwise. wxShareResult "0" is sent as soon as the share
     * is started, without waiting for WeChat's response.
     */
    public static void shareWX(final int sceneType, final String avatarXy,
                               final String nickNameXy, final String yqmStrXy, final String userIdXy) {
        Log.e("==shareWX", "===shareWX" + avatarXy);
        myAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ShareInfo info = new ShareInfo();
                info.avatarXy = avatarXy;
                info.nickNameXy = nickNameXy;
                info.yqmStrXy = yqmStrXy;
                info.userIdXy = userIdXy;
                info.bgImage = R.mipmap.bg_share;
                info.userId = App.userId();
                info.userHeadImg = App.user().getPhotoUrl();
                info.nickName = App.user().getNickName();
                Log.e("===sharewx", info.userHeadImg);
                if (sceneType == 0) {
                    ShareHelper.shareWithAvatar(Cocos2dxHelper.getActivity(), info, "wechat", null);
                } else {
                    ShareHelper.shareWithAvatar(Cocos2dxHelper.getActivity(), info, "moment", null);
                }

                callJsFunction("wxShareResult", "0");
            }
        });
    }

    /**
     * Plays the ad only when its render type is 1, sending "1" first. Any other type clears the ad
     * and reports "0". Video errors report "0", closing reports "2", and completion sets
     * blnVideoCompleted.
     */
    private void playVideoAd() {
        if (cAdVideoData == null) {
            Log.e("===", "===视频广告没有数据");
            callJsFunction("videoAdResult", "0");
            return;
        }
        if (cAdVideoData.getRenderType() == 1) {
            Log.e("===", "===视频广告类型是NATIVE");
            // 激励视频广告
            callJsFunction("videoAdResult", "1");
            cAdVideoData.showAd(Cocos2dxHelper.getActivity());
        } else {
            Log.e("===", "===视频广告类型不是NATIVE");
            myAct.cAdVideoData = null;
            callJsFunction("videoAdResult", "0");
            return;
        }

        cAdVideoData.setRewardAdListener(new RewardAdListener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onProgress(long current, long total) {
            }

            @Override
            public void onVideoComplete() {
                myAct.blnVideoCompleted = true;
                Log.e("===", "===视频广告onVideoComplete");
            }

            @Override
            public void onExtraReward() {
                Log.e("===", "===视频广告onExtraReward");
                myAct.blnVideoCompleted = true;
            }

            @Override
            public void onAdSkip() {
            }

            @Override
            public void onVideoError() {
                Log.e("===", "");
                callJsFunction("videoAdResult", "0");
            }

            @Override
            public void onReward() {
            }

            @Override
            public void onAdClose() {
                Log.e("===", "");
                myAct.cAdVideoData = null;
                callJsFunction("videoAdResult", "2");
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClick(View container) {
            }
        });
    }

    /**
     * When blackBox is empty, the timer ticks immediately and then every 500 ms for 3 s. If
     * blackBox fills in at 1.2 s, the tick at about 1.5 s logs in and cancels the timer; otherwise
     * onFinish logs in anyway. The wait therefore adds at most about 3 s.
     */
    public void bindWx(String code) {

        if (isBindingRequest) {
            return;
        }
        isBindingRequest = true;
        // 等待同盾设备指纹就绪后再登录，最多等待3秒
        if (TextUtil.isEmpty(TongdunHelper.blackBox)) {
            countDownTimer = new CountDownTimer(3000, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (TextUtil.isNotEmpty(TongdunHelper.blackBox)) {
                        login(code);
                        CountDownHelper.cancelTimer(countDownTimer);
                    }
                }

                @Override
                public void onFinish() {
                    if (TextUtil.isEmpty(TongdunHelper.blackBox)) {
                        TongdunHelper.blackBox = "";
                    }
                    login(code);
                }
            }.start();
        } else {
            login(code);
        }
    }

    /**
     * On success, the access key is written to Pref and to the saved user before the ad user
     * properties are refreshed. Only after that is requestUserInfo issued. Both callbacks clear
     * isBindingRequest so that a later bindWx can proceed.
     */
    private void login(final String code) {
        Log.e("", "===login 进入");
        UserApi.getInstance().loginByWechat(code).subscribe(new BaseObserver<VmAccessKey>(null) {
            @Override
            public void onResult(VmAccessKey result) {
                Log.e("", "===login sucee");
                isBindingRequest = false;

                Pref.edit().putString("ACCESS_KEY", result.accessKey).apply();
                App.user().setCode(code).setAccessKey(result.accessKey).save();
                // 设置了accessKey为非空后，刷新广告
                AdSdkHelper.refreshUserProperty();

                requestUserInfo();
                Log.e("", "===login 后请求requestUserInfo");
            }

            @Override
            public void onFailure(ApiException error) {
                isBindingRequest = false;
                super.onFailure(error);
                Log.e("", "===login fail" + error.getMessage());
            }
        });
    }

    /**
     * Saves the nickname, photo and user id from the response, then adds the stored access key and
     * device fields to the same userData. The result goes to wxLoginResult, so JS gets profile,
     * key and device data in one object.
     */
    private void requestUserInfo() {
        UserApi.getInstance().fetchUserMessage().subscribe(new BaseObserver<VmUserData>(null) {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(VmUserData result) {
                Log.e("---", "---===onSuccess" + result.toString());
                if (result == null) {
                    return;
                }

                EventTracker.trackClick("", "");

                // The key comes from the user record saved in login, not from this response.
                result.userData.accessKey = App.user().getAccessKey();
                App.user()
                        .setNickName(result.userData.nickName)
                        .setPhotoUrl(result.userData.photoUrl)
                        .setUserId(result.userData.userId)
                        .save();
                AdSdkHelper.refreshUserProperty();

                result.userData.os = "android";
                result.userData.oaid = Pref.getString("oaid", "");
                result.userData.mac = DeviceConfig.mac;
                result.userData.channel = DeviceConfig.channel;
                result.userData.appVersion = "1.3.0";
                result.userData.inviteCode = InviteHelper.getInviteCode();
                result.userData.deviceId = DeviceConfig.deviceId;
                result.userData.brand = Build.MANUFACTURER;
                result.userData.osVersion = Build.VERSION.RELEASE;
                result.userData.gps = LocationHelper.getLatitude() + "," + LocationHelper.getLongitude();


                Log.e("---", "---==onSuccess---");
                callJsFunction("wxLoginResult", com.alibaba.fastjson.JSON.toJSONString(result.userData));
            }

            @Override
            public void onFailure(ApiException error) {
                Log.e("---", "---onFailure---" + error.getMessage());
                super.onFailure(error);
            }
        });
    }

    /**
     * Needs the container_native view from an ad slot that is already inflated, and fails at once
     * without it. The ad is requested 20 units smaller than the slot in each dimension, for
     * example 300 by 150 becomes 280 by 130.
     */
    public void loadAd(final int width, final int height, final String viewName) {
        boolean isTestMode = AdSdkHolder.getInstance().isTestMode();
        int mainId = 1000510;

        Log.e("===", "===img ..onAdLoad 静态图广告id=" + (isTestMode ? 1000618 : mainId));

        ViewGroup containerView = findViewById(R.id.container_native);
        if (containerView == null) {
            imageAdFailedNotify(viewName);
            return;
        }
        BaseAdRequestConfig baseAdRequestConfig = new BaseAdRequestConfig.Builder()
                .setRequestPosId(AdSdkHolder.getInstance().isTestMode() ? 1000618 : mainId)
                .setGoldPostion(false)
                .setAdPage("page")
                .setAdWidth(width - 20)
                .setAdHeight(height - 20)
                .setPosition(0)
                .setParentView(containerView)
                .build();
        SdkAdLoader.loadAd(Cocos2dxHelper.getActivity(), baseAdRequestConfig, new AdLoadCallback<CAdData>() {
            @Override
            public void onAdLoad(CAdData cAdData) {
                handleImageAdLoad(cAdData);
            }

            // The code "1" result is sent before the view state is checked. JS can therefore
            // receive "1" and then "0" for the same viewName when the view is no longer open.
            public void handleImageAdLoad(CAdData cAdData) {
                // A destroyed activity cannot host the ad views, so the load counts as a failure.
                if (isDestroyed()) {
                    imageAdFailedNotify(viewName);
                    return;
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", "1");
                jsonObject.put("viewName", viewName);

                callJsFunction("imageAdResultWithName", com.alibaba.fastjson.JSON.toJSONString(jsonObject));

                Integer viewState = viewStateMap.get(viewName);
                if (viewState == null)
                    return;
                if (viewState == 1) {
                    AppActivity.this.cAdData = cAdData;
                    renderAd();
                } else {
                    imageAdFailedNotify(viewName);
                }
            }

            @Override
            public void onAdFail(String msg) {
                Log.e("====", "===img ..onAdLoad  fail" + msg);
                imageAdFailedNotify(viewName);
            }
        });
    }

    /**
     * Removes an ad slot and then tells JS which view failed, using code "0".
     */
    public void imageAdFailedNotify( final String viewName){
        closeImageAd();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", "0");
        jsonObject.put("viewName", viewName);
        callJsFunction("imageAdResultWithName", com.alibaba.fastjson.JSON.toJSONString(jsonObject));
    }

    /**
     * JS records each view's state here, and handleImageAdLoad only renders when that state is 1.
     */
    public static void viewOpenStatus(String viewName, int state) {
        viewStateMap.put(viewName, state);
    }

    /**
     * Shows the slot and renders by type: 2 draws into container, 3 renders a template (with 2 dp
     * padding for CAdDataGdtTemplate2), and 1 fills the native title, description and image. Both
     * containers are registered as click views, a dislike removes the slot, and a render failure
     * reports imageAdResult "0".
     */
    private void renderAd() {

        View adLayout = Cocos2dxHelper.getActivity().getWindow().findViewById(R.id.ad_layout);
        if (adLayout == null)
            return;
        adLayout.setVisibility(View.VISIBLE);

        ViewGroup containerView = findViewById(com.android.base.R.id.container);
        ViewGroup containerNativeView = findViewById(R.id.container_native);
        ViewGroup adParent = findViewById(R.id.ad_parent);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvContent = findViewById(R.id.tv_des);
        ImageView imageView = findViewById(R.id.image);
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(containerView);
        clickViewList.add(containerNativeView);


        if (cAdData.getRenderType() == 2) {
            containerView.setVisibility(View.VISIBLE);
            containerNativeView.setVisibility(View.GONE);
            cAdData.renderDraw(containerView);
        } else if (cAdData.getRenderType() == 3) {
            if (cAdData instanceof CAdDataGdtTemplate2) {
                containerView.setPadding(ScreenHelper.dp(2), ScreenHelper.dp(2), ScreenHelper.dp(2), ScreenHelper.dp(2));
                containerView.requestLayout();
            }

            containerView.setVisibility(View.VISIBLE);
            containerNativeView.setVisibility(View.GONE);
            cAdData.renderTemplate(containerView);
        } else if (cAdData.getRenderType() == 1) {
            containerNativeView.setVisibility(View.VISIBLE);
            containerView.setVisibility(View.GONE);
            tvTitle.setText(cAdData.getTitle());
            tvContent.setText(cAdData.getDesc());
            // With three or more image URLs, only the first is shown; otherwise the single image
            // URL is loaded.
            if (cAdData.getImageUrls() != null && cAdData.getImageUrls().size() >= 3) {
                Glide.with(this).load(cAdData.getImageUrls().get(0)).into(imageView);
            } else {
                Glide.with(this).load(cAdData.getImageUrl()).into(imageView);
            }
        }
        cAdData.registerClickView(Cocos2dxHelper.getActivity(), adParent,
                clickViewList, clickViewList);
        cAdData.setAdEventListener(new AdInteractionListener() {
            @Override
            public void onRenderFail() {
                Log.e("===", "===img ..renderAd onRenderFail");
                callJsFunction("imageAdResult", "0");
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClick(View container) {

            }

            @Override
            public void onADStatusChanged() {
            }
        });
        cAdData.setDownLoadListener(new DownloadListener() {

            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadPaused() {
                Log.d("adSdkDemo", "adSdkDemo **** download: 下载暂停");
            }

            @Override
            public void onDownloading(long finished, long total) {


            }

            @Override
            public void onDownloadFinished() {
                Log.d("adSdkDemo", "adSdkDemo **** download: 下载完成");
            }

            @Override
            public void onInstalled() {
                Log.d("adSdkDemo", "adSdkDemo **** download: 安装完成");
            }

            @Override
            public void onDownLoadStart(String name, String address) {
                Log.d("adSdkDemo", "adSdkDemo **** download: 开始下载");
            }

            @Override
            public void onDownloadFailed() {
                Log.d("adSdkDemo", "adSdkDemo **** download: 下载失败");
            }
        });
        cAdData.setDislikeListener(new DislikeListener() {
            @Override
            public void onDislike(int source, String reason) {
                Log.d("adSdkDemo", "adSdkDemo **** dislike: " + reason);
                closeImageAd();
            }

            @Override
            public void onDislikeDismiss() {

            }
        });
    }

    /**
     * The code argument is ignored; JS always receives "0".
     */
    public void wxShareResult(String code){
        callJsFunction("wxShareResult", "0");
    }

    /**
     * Returns a fixed version string, the same one getAppInfo and requestUserInfo report.
     */
    public static void getAppVersionName() {
        myAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("versionName", "1.3.0");
                callJsFunction("getAppVersionNameCallback", com.alibaba.fastjson.JSON.toJSONString(jsonObject));
            }
        });
    }

    /**
     * Runs on the calling thread. JS gets a getAppVersionNameCallback and then onSplashAdDone, and
     * the latter re-reads isSplashAdDone rather than the passed code.
     */
    public static void getSplashAdState(){
        myAct.onSplashAdDone(myAct.isSplashAdDone ? "1" : "0");
    }

    // 开屏是否已经播放完
    public void onSplashAdDone(String code){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("versionName", "1.3.0");
        callJsFunction("getAppVersionNameCallback", com.alibaba.fastjson.JSON.toJSONString(jsonObject));

        callJsFunction("onSplashAdDone", isSplashAdDone ? "1" : "0");
    }

    /**
     * Shares a local image file, with a 128x72 thumbnail, to a chat for scene 0 or to Moments
     * otherwise. The thumbnail is scaled before the original is recycled, and failures are only
     * logged.
     */
    public static void shareIMGToWx(final int scene, final String path) {
        myAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("====", "" + scene);
                    Bitmap img = BitmapFactory.decodeFile(path);
                    WXImageObject imgObj = new WXImageObject(img);
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imgObj;
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(img, 128, 72, true);
                    img.recycle();

                    msg.thumbData = bmpToByteArray(thumbBmp, true);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();

                    req.transaction = buildTransaction("img");
                    req.message = msg;
                    if (scene == 0) {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    } else {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }
                    //SendMessageToWX.Req.WXSceneSession  聊天界面    WXSceneTimeline 朋友圈  WXSceneFavorite  收藏
                    wx_api.sendReq(req);
                } catch (Exception e) {
                    Log.e("====", "" + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result so PermissionHelper can finish the request started in onCreate.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Requests a fresh access key from the server and stores it in the user record and in Pref. On
     * failure only a toast is shown, and JS receives no callback.
     */
    public static void register(){
        myAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("==","===匿名注册，账号退出前调用一次");
                UserApi.getInstance().register().subscribe(new BaseObserver<VmAccessKey>(null) {
                    @Override
                    public void onResult(VmAccessKey result) {
                        App.user().setAccessKey(result.accessKey).save();
                        Pref.edit().putString("ACCESS_KEY", result.accessKey).apply();
                        Log.e("==","===匿名注册，账号退出成功");
                    }

                    @Override
                    public void onFailure(ApiException error) {
                        super.onFailure(error);
                        showToast("");
                    }
                });
            }
        });
    }

    @Subscribe
    public void onEventMainThread(final WxEvent event) {
        Log.i("====EventBus", "===收到eventbus请求 type:" + event.getType() + " getCode=" + event.getData());
        switch (event.getType()) {
            case Login:
                bindWx(event.getData());
                break;
            case Share:
                if (event.getErrCode() == 0) {
                    wxShareResult("0");
                }
                break;
            case Subscribe:
                onWxSubscribeMessage(event.getData());
                break;
        }
    }

    @Override
    public boolean onKeyDown(int code, KeyEvent event) {
        // Back counts only on ACTION_DOWN, while the soft left and right keys count on any action.
        // These keys are consumed here, so the activity's default back handling never sees them;
        // JS receives the key code, for example 4 for back.
        if ((code == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) || code == KeyEvent.KEYCODE_SOFT_LEFT || code == KeyEvent.KEYCODE_SOFT_RIGHT) {
            Log.e("===", "");
            callJsFunctionNoDelay("onBackCallback", String.valueOf(code));
            return true;
        }
        return super.onKeyDown(code, event);
    }

}
