/*
 * Shows a task wall made of three parts: a three-stage red envelope progress bar driven by an
 * activity count, a list of ad tasks, and a message ticker that scrolls by itself. When the
 * activity is created, it reads posId, wires the views and, if the SDK config exists, requests the
 * envelope state. That response stores taskWallConfig and then loads the task list, and the ticker
 * names are requested in parallel. taskWallConfig is shared by every click handler and by task
 * binding, and claims and task results call loadRedEnvelopeState again to refresh it. Two
 * self-reposting Handler loops, the lucky-row highlight and the ticker scroll, must be cleared in
 * onDestroy.
 */
package com.meltezo.adsdkgroup.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltezo.adsdkgroup.AdSdkHolder;
import com.meltezo.adsdkgroup.R;
import com.meltezo.adsdkgroup.listener.ReadTaskCallListener;
import com.meltezo.adsdkgroup.activity.ReadTaskActivity;
import com.meltezo.adsdkgroup.activity.ZkVideoActivity;
import com.meltezo.adsdkgroup.helper.CallbackRegistry;
import com.meltezo.adsdkgroup.helper.PrefsStore;
import com.meltezo.adsdkgroup.helper.RewardDisplay;
import com.meltezo.adsdkgroup.helper.TaskDownloader;
import com.meltezo.adsdkgroup.helper.UriOpener;
import com.meltezo.adsdkgroup.hit.SdkHit;
import com.meltezo.adsdkgroup.loader.ResponseObserver;
import com.meltezo.adsdkgroup.loader.SdkLoaderAd;
import com.meltezo.adsdkgroup.loader.convert.BaseResponse;
import com.meltezo.adsdkgroup.model.task.ReadTask;
import com.meltezo.adsdkgroup.model.task.TaskWall;
import com.meltezo.adsdkgroup.model.task.TaskWallConfig;
import com.meltezo.adsdkgroup.model.task.TaskWallMsg;
import com.meltezo.adsdkgroup.utils.CollectionUtils;
import com.meltezo.adsdkgroup.utils.Callback;
import com.meltezo.adsdkgroup.utils.ToastUtils;
import com.meltezo.adsdkgroup.utils.Ui;
import com.meltezo.adsdkgroup.view.RedEnvelopeDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TaskWallFragment extends Fragment {

    /**
     * Inflated in onCreateView; initViews reads every child view from it, so it must be set before
     * onActivityCreated runs.
     */
    private View rootView;
    private ProgressBar progressBar;  //进度条

    private TaskAdapter taskAdapter;
    private RecyclerView msgRecycler;  //滚动消息列表
    private TextView progressNumText;  //进度活跃值数量
    private TextView needNum1Text;  //第一阶段活跃值要求数量
    private TextView needNum2Text;  //第二阶段活跃值要求数量
    private TextView needNum3Text;  //第三阶段活跃值要求数量
    private TextView rewardNameText;
    private RecyclerView taskRecycler;
    private LinearLayoutManager layoutManager;
    private ImageView redReceive1Image;  //第一阶段红包领取按钮
    private ImageView redReceive2Image;  //第二阶段红包领取按钮
    private ImageView redReceive3Image; //第三阶段红包领取按钮
    private ImageView articleShareImage; //文章分享按钮
    private ImageView miniProImage; //小程序按钮

    /**
     * Written only by markLoaded, which sets it once after the first envelope state response.
     */
    private boolean loaded;
    /**
     * Read from the fragment arguments, then sent with every loader request and stamped onto each
     * task before it is launched or claimed.
     */
    private int posId; //广告位id
    /**
     * This same list instance is handed to TaskAdapter, and loadTaskList clears and refills it in
     * place, so the adapter never needs to be recreated.
     */
    private List<ReadTask> taskList;
    private MsgAdapter msgAdapter;
    /**
     * Set by onArticleShared and consumed once by onResume, so returning from a share refreshes
     * only the envelope state.
     */
    private boolean shareReturned;
    /**
     * True from the moment the first task gets a random lucky reward until a lucky claim succeeds;
     * while it is true, loadTaskList reassigns the lucky reward even inside the two-minute
     * cooldown.
     */
    private boolean luckyAssigned;
    /**
     * Null until the first envelope state response, then replaced wholesale on every refresh;
     * click handlers and task binding read it at the time they run.
     */
    private TaskWallConfig taskWallConfig;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sdk_fragment_task_wall, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments bundle must be present; a missing posId key yields 0.
        posId = getArguments().getInt("posId");

        // Views are wired before the config check, so the back button still works when the SDK has
        // no config.
        initViews();

        // Without SDK config nothing is requested, and the progress bar, task list and ticker stay
        // empty.
        if (AdSdkHolder.getInstance().getConfig() == null) return;
        //任务列表、红包进度
        loadRedEnvelopeState(true);
        //加载消息滚动列表
        loadMsgList();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (shareReturned) {
            shareReturned = false;
            // Passing false refreshes only the envelope stages; the task list is not reloaded
            // after a share.
            loadRedEnvelopeState(false);
        }
    }

    private void initViews() {
        SdkHit.appPageView("打工页");
        progressBar = rootView.findViewById(R.id.pb_task_wall);
        progressNumText = rootView.findViewById(R.id.tv_task_wall_pb_num);
        needNum1Text = rootView.findViewById(R.id.tv_task_wall_need_num_1);
        needNum2Text = rootView.findViewById(R.id.tv_task_wall_need_num_2);
        needNum3Text = rootView.findViewById(R.id.tv_task_wall_need_num_3);
        redReceive1Image = rootView.findViewById(R.id.iv_task_wall_red_receive_1);
        redReceive2Image = rootView.findViewById(R.id.iv_task_wall_red_receive_2);
        redReceive3Image = rootView.findViewById(R.id.iv_task_wall_red_receive_3);
        articleShareImage = rootView.findViewById(R.id.iv_task_wall_article_share);
        miniProImage = rootView.findViewById(R.id.iv_task_wall_mini_pro);
        taskRecycler = rootView.findViewById(R.id.rv_task_wall);
        rewardNameText = rootView.findViewById(R.id.tv_task_wall_reward_name);
        msgRecycler = rootView.findViewById(R.id.rv_task_wall_msg);
        // The back icon is visible only when the caller passes isShowBack as true.
        if (!getArguments().getBoolean("isShowBack", false))
            rootView.findViewById(R.id.iv_task_wall_back).setVisibility(View.GONE);
        rootView.findViewById(R.id.iv_task_wall_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the third envelope is in state 1, back opens a retain dialog instead of
                // leaving; get(2) requires at least three envelope entries.
                if (taskWallConfig != null && taskWallConfig.redEnvelopeDTOList.get(2).state == 1) {
                    RedEnvelopeDialog redEnvelopeDialog = new RedEnvelopeDialog(getActivity())
                            .setType(RedEnvelopeDialog.TYPE_RETAIN)
                            .setTitle(new SpannableString("客官请留步"))
                            .setTip(buildRedEnvelopeHint());
                    redEnvelopeDialog.show();
                    redEnvelopeDialog.setOnLeaveListener(new Callback() {
                        @Override
                        public void onCall() {
                            SdkHit.appClick("挽留弹窗", "去意已决");
                            if (getActivity() != null)
                                getActivity().finish();
                        }
                    });
                    redEnvelopeDialog.setOnStayListener(new Callback() {
                        @Override
                        public void onCall() {
                            SdkHit.appClick("挽留弹窗", "我要红包");
                            // getChildAt(0) is the top attached row, which is not always adapter
                            // position 0 after scrolling; tapping its button reuses that row's own
                            // click logic.
                            if (CollectionUtils.isNotEmpty(taskList) && taskRecycler.getChildAt(0) != null)
                                taskRecycler.getChildAt(0).findViewById(R.id.tv_item_task_wall_enter).performClick();
                        }
                    });
                    redEnvelopeDialog.setOnCloseListener(new Callback() {
                        @Override
                        public void onCall() {
                            SdkHit.appClick("挽留弹窗", "关闭");
                        }
                    });
                } else {
                    // With no config yet, or with the third envelope in any state other than 1,
                    // back finishes the activity at once.
                    getActivity().finish();
                }
            }
        });

        taskList = new ArrayList<>();
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        taskRecycler.setLayoutManager(layoutManager);
        taskAdapter = new TaskAdapter(taskList);
        taskRecycler.setAdapter(taskAdapter);

        // Consuming every touch keeps the user from scrolling the ticker, so only scrollRunnable
        // moves it.
        msgRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        articleShareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left entry of sdkRewardMap belongs to the article share button and the right
                // entry to the mini-program button; both go through onArticleShared.
                if (taskWallConfig != null)
                    onArticleShared(taskWallConfig.adRewardDTO.sdkRewardMap.left);
            }
        });

        miniProImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskWallConfig != null)
                    onArticleShared(taskWallConfig.adRewardDTO.sdkRewardMap.right);
            }
        });
    }

    //任务列表、红包进度
    private void loadRedEnvelopeState(final boolean loadTaskList) {
        // Fetches the envelope stages and the activity count for posId; loadTaskList only says
        // whether the task list is fetched afterwards.
        SdkLoaderAd.getInstance().getTaskWallRedState(posId)
                .subscribe(new ResponseObserver(null) {
                    @Override
                    public void onSuccess(Object data) {
                        handleConfig((TaskWallConfig) data);
                    }

                    public void handleConfig(TaskWallConfig config) {
                        // The config is stored before the task list is requested, because the
                        // lucky reward draw and row binding both read taskWallConfig and must not
                        // find it null.
                        taskWallConfig = config;
                        updateRedEnvelopeViews();
                        if (loadTaskList)
                            loadTaskList();
                        markLoaded();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // On failure the views keep whatever the previous response set.
                        super.onFailure(t);
                    }
                });
    }

    //加载消息滚动列表
    private void loadMsgList() {
        SdkLoaderAd.getInstance().getConfigByName()
                .subscribe(new ResponseObserver(null) {
                    @Override
                    public void onSuccess(Object data) {
                        handleMsg((TaskWallMsg) data);
                    }

                    public void handleMsg(TaskWallMsg configMsg) {
                        // With no names the ticker gets no adapter, so its scroll loop never
                        // starts.
                        if (!CollectionUtils.isNotEmpty(configMsg.nameList)) return;
                        LinearLayoutManager msgLayoutManager = new LinearLayoutManager(getActivity());
                        msgLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        msgRecycler.setLayoutManager(msgLayoutManager);
                        // Building the adapter starts the scroll loop at once. valueList must be
                        // non-empty too, because binding draws a random index from its size.
                        msgAdapter = new MsgAdapter(configMsg.nameList, configMsg.valueList);
                        msgRecycler.setAdapter(msgAdapter);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        super.onFailure(t);
                    }
                });
    }

    //更新红包进度
    private void updateRedEnvelopeViews() {
        // Past this point indices 0 to 2 are read directly, so the list must hold at least three
        // stages.
        if (CollectionUtils.isEmpty(taskWallConfig.redEnvelopeDTOList)) return;

        // Clamps the count to the third limit. For example, with limits 30/60/100 an activeNum of
        // 130 becomes 100, so neither the bar nor the marker runs past the end.
        if (taskWallConfig.activeNum > taskWallConfig.redEnvelopeDTOList.get(2).activeLimit)
            taskWallConfig.activeNum = taskWallConfig.redEnvelopeDTOList.get(2).activeLimit;

        // The maximum comes from the last stage; with exactly three stages this is the same limit
        // used for the clamp.
        progressBar.setMax(taskWallConfig.redEnvelopeDTOList.get(taskWallConfig.redEnvelopeDTOList.size() - 1).activeLimit);
        progressBar.setProgress(taskWallConfig.activeNum);

        needNum1Text.setText(String.valueOf(taskWallConfig.redEnvelopeDTOList.get(0).activeLimit));
        needNum2Text.setText(String.valueOf(taskWallConfig.redEnvelopeDTOList.get(1).activeLimit));
        needNum3Text.setText(String.valueOf(taskWallConfig.redEnvelopeDTOList.get(2).activeLimit));

        // Only state 2 shows the red (claimable) image; every other state shows gray.
        if (taskWallConfig.redEnvelopeDTOList.get(0).state == 2)
            redReceive1Image.setImageResource(R.mipmap.sdk_icon_task_wall_pack_red1);
        else
            redReceive1Image.setImageResource(R.mipmap.sdk_icon_task_wall_pack_gray1);

        if (taskWallConfig.redEnvelopeDTOList.get(1).state == 2)
            redReceive2Image.setImageResource(R.mipmap.sdk_icon_task_wall_pack_red2);
        else
            redReceive2Image.setImageResource(R.mipmap.sdk_icon_task_wall_pack_gray2);

        if (taskWallConfig.redEnvelopeDTOList.get(2).state == 2)
            redReceive3Image.setImageResource(R.mipmap.sdk_icon_task_wall_pack_red3);
        else
            redReceive3Image.setImageResource(R.mipmap.sdk_icon_task_wall_pack_gray3);

        //活跃值控件的动态位置
        if (taskWallConfig.activeNum > 5) {
            // Integer math, with the multiply done before the divide. For example, a width of
            // 300px, dp2px(10)=20, dp2px(15)=30 and progress 50 of 100 give (280*50/100)-30 =
            // 110px. The width is read from the layout params, so the layout must give the bar a
            // fixed pixel width.
            int markPosition = (progressBar.getLayoutParams().width - Ui.dp2px(10))
                    * progressBar.getProgress() / progressBar.getMax() - Ui.dp2px(15);
            progressNumText.setVisibility(View.VISIBLE);
            progressNumText.setText(String.valueOf(taskWallConfig.activeNum));
            // The cast requires progressNumText to sit directly in a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressNumText.getLayoutParams();
            params.leftMargin = markPosition;
            progressNumText.requestLayout();
        } else
            progressNumText.setVisibility(View.GONE);

        rewardNameText.setText(taskWallConfig.creditName);

        // Listeners are reattached on every refresh, and each reads taskWallConfig when clicked,
        // so they always act on the latest response.
        redReceive1Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 2 opens the cash dialog; state 1 shows how much is missing, for example a
                // limit of 30 with activeNum 12 shows 18; any other state does nothing.
                if (taskWallConfig.redEnvelopeDTOList.get(0).state == 2) {
                    showRewardDialog(taskWallConfig.redEnvelopeDTOList.get(0).rewardNum, 0);
                } else if (taskWallConfig.redEnvelopeDTOList.get(0).state == 1) {
                    showNextRedEnvelopeDialog(taskWallConfig.redEnvelopeDTOList.get(0).activeLimit - taskWallConfig.activeNum);
                }
            }
        });

        redReceive2Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second envelope cannot be opened while the first is still claimable, which
                // keeps claims in order.
                if (taskWallConfig.redEnvelopeDTOList.get(1).state == 2) {
                    if (taskWallConfig.redEnvelopeDTOList.get(0).state == 2) {
                        ToastUtils.show("请按顺序领取");
                        return;
                    }
                    showRewardDialog(taskWallConfig.redEnvelopeDTOList.get(1).rewardNum, 1);
                } else if (taskWallConfig.redEnvelopeDTOList.get(1).state == 1) {
                    showNextRedEnvelopeDialog(taskWallConfig.redEnvelopeDTOList.get(1).activeLimit - taskWallConfig.activeNum);
                }
            }
        });

        redReceive3Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The third envelope waits until neither earlier stage is still in state 2.
                if (taskWallConfig.redEnvelopeDTOList.get(2).state == 2) {
                    if (taskWallConfig.redEnvelopeDTOList.get(0).state == 2 || taskWallConfig.redEnvelopeDTOList.get(1).state == 2) {
                        ToastUtils.show("请按顺序领取");
                        return;
                    }
                    showRewardDialog(taskWallConfig.redEnvelopeDTOList.get(2).rewardNum, 2);
                } else if (taskWallConfig.redEnvelopeDTOList.get(2).state == 1) {
                    showNextRedEnvelopeDialog(taskWallConfig.redEnvelopeDTOList.get(2).activeLimit - taskWallConfig.activeNum);
                }
            }
        });
    }

    //显示拆开红包弹窗
    public void showRewardDialog(final int rewardNum, final int index) {
        // Converts rewardNum to a yuan amount by dividing by 100; for example 150 becomes 1.5.
        float yuan = rewardNum / 100f;
        String text = yuan + "元现金";
        String yuanText = String.valueOf(yuan);
        SpannableString str = new SpannableString(text);
        // The span runs one character past the number so it also covers the yuan sign; for
        // "1.5元现金" it covers indices 0 to 4.
        str.setSpan(new ForegroundColorSpan(Color.parseColor("#D0021B")), 0, yuanText.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        str.setSpan(new AbsoluteSizeSpan(21, true), 0, yuanText.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        RedEnvelopeDialog redEnvelopeDialog = new RedEnvelopeDialog(getActivity())
                .setType(RedEnvelopeDialog.TYPE_NORMAL)
                .setTitle(new SpannableString("恭喜你获得"))
                .setContent(str)
                .setButtonText("立即提现");
        redEnvelopeDialog.setOnConfirmListener(new Callback() {
            @Override
            public void onCall() {
                SdkHit.appClick("拆开红包弹窗", "立即提现_" + index);
                // Confirming sends posId and rewardNum to the server, then refreshes the envelope
                // state whatever code comes back.
                SdkLoaderAd.getInstance().addTaskWallRedEnvelope(posId, rewardNum)
                        .subscribe(new ResponseObserver(null) {
                            @Override
                            public void onSuccess(Object data) {
                                handleResponse((BaseResponse) data);
                            }

                            public void handleResponse(BaseResponse response) {
                                // Any non-zero code shows the daily withdrawal-limit toast.
                                if (response.code != 0) {
                                    ToastUtils.show("今日提现次数已达到上限");
                                }
                                // Only the envelope stages are refreshed; the task list is left as
                                // it is.
                                loadRedEnvelopeState(false);
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                super.onFailure(t);
                            }
                        });
            }
        });
        redEnvelopeDialog.setOnCloseListener(new Callback() {
            @Override
            public void onCall() {
                SdkHit.appClick("拆开红包弹窗", "关闭");
            }
        });
        redEnvelopeDialog.show();
    }

    //拉起红包弹窗
    private void showNextRedEnvelopeDialog(int activeNum) {
        // The parameter is the amount still missing, not the total. After the three-character
        // prefix, a value of 18 gives the span indices 3 to 5.
        final String text = "再获得" + activeNum + taskWallConfig.creditName;
        SpannableString str = new SpannableString(text);
        str.setSpan(new ForegroundColorSpan(Color.parseColor("#D0021B")), 3, String.valueOf(activeNum).length() + 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        str.setSpan(new AbsoluteSizeSpan(21, true), 3, String.valueOf(activeNum).length() + 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        RedEnvelopeDialog redEnvelopeDialog = new RedEnvelopeDialog(getActivity())
                .setType(RedEnvelopeDialog.TYPE_NORMAL)
                .setTitle(str)
                .setContent(new SpannableString("你就可以拆开这个红包了"))
                .setButtonText("去做任务攒活跃值");
        redEnvelopeDialog.show();
        redEnvelopeDialog.setOnConfirmListener(new Callback() {
            @Override
            public void onCall() {
                SdkHit.appClick("红包弹窗", "去做任务攒活跃值"); // 事件上报 去做任务攒活跃值
                // Uses the same top-row click as the retain dialog, sending the user into
                // whichever task is shown first.
                if (CollectionUtils.isNotEmpty(taskList) && taskRecycler.getChildAt(0) != null)
                    taskRecycler.getChildAt(0).findViewById(R.id.tv_item_task_wall_enter).performClick();
            }
        });
        redEnvelopeDialog.setOnCloseListener(new Callback() {
            @Override
            public void onCall() {
                SdkHit.appClick("红包弹窗", "关闭");
            }
        });
    }

    //加载任务列表
    public void loadTaskList() {
        // Fetches the tasks for posId; it relies on taskWallConfig already being set, because the
        // lucky range and binding read it.
        SdkLoaderAd.getInstance().getTaskWallData(posId)
                .subscribe(new ResponseObserver(null) {
                    @Override
                    public void onSuccess(Object data) {
                        handleWall((TaskWall) data);
                    }

                    public void handleWall(TaskWall taskWall) {
                        if (taskList != null) {
                            taskList.clear();
                            // Valid ads go first and invalid ads are appended after them, so index
                            // 0 is the first valid ad whenever one exists.
                            taskList.addAll(taskWall.read60Cache.adCaches);
                            if (CollectionUtils.isNotEmpty(taskWall.read60Cache.invalidAds))
                                taskList.addAll(taskWall.read60Cache.invalidAds);

                            // With no tasks there is no row to make lucky or highlight.
                            if (taskList.size() == 0)
                                return;

                            // Lucky rows appear when one is already assigned or when more than two
                            // minutes have passed since the last lucky claim. For example, a claim
                            // at T followed by a reload at T+90s gives 90000 < 120000, so the
                            // timer stops and no lucky reward is drawn.
                            long luckyTime = PrefsStore.getLong("TASK_WALL_LUCKY_TIME", 0L);
                            if (luckyAssigned || System.currentTimeMillis() - luckyTime > 2 * 60 * 1000L) {
                                // A first task that is already done (state 2) is not made lucky,
                                // but the timer still starts; its runnable stops at once because
                                // isLucky is false.
                                if (taskList.get(0).state != 2) {
                                    // Draws from [luckyMin, luckyMax), so luckyMax must exceed
                                    // luckyMin; min 10 and max 30 give 10 to 29. The draw runs on
                                    // every qualifying load, so the hidden value changes each
                                    // time.
                                    taskList.get(0).rewardGold = new Random().nextInt(taskWallConfig.adRewardDTO.customRewardDomain.luckyMax
                                            - taskWallConfig.adRewardDTO.customRewardDomain.luckyMin)
                                            + taskWallConfig.adRewardDTO.customRewardDomain.luckyMin;
                                    taskList.get(0).isLucky = true;
                                    luckyAssigned = true;
                                }
                                taskAdapter.startLuckyTimer();
                            } else
                                taskAdapter.stopLuckyTimer();

                            // A single full refresh after the list and the lucky flag are both
                            // final.
                            taskAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        super.onFailure(t);
                    }
                });
    }

    /**
     * Builds the hint for the first stage that is not in state 3 and whose limit is still above
     * activeNum. For example, with limits 30/60/100, activeNum 45 and stage one in state 3, the
     * hint names stage two and needs 15. If no stage matches, it falls back to 0 and stage one.
     */
    private SpannableString buildRedEnvelopeHint() {
        int needNum = 0;
        String index = "一";

        if (taskWallConfig.redEnvelopeDTOList.get(0).state != 3 && taskWallConfig.activeNum < taskWallConfig.redEnvelopeDTOList.get(0).activeLimit) {
            needNum = taskWallConfig.redEnvelopeDTOList.get(0).activeLimit - taskWallConfig.activeNum;
            index = "一";
        } else if (taskWallConfig.redEnvelopeDTOList.get(1).state != 3 && taskWallConfig.activeNum < taskWallConfig.redEnvelopeDTOList.get(1).activeLimit) {
            needNum = taskWallConfig.redEnvelopeDTOList.get(1).activeLimit - taskWallConfig.activeNum;
            index = "二";
        } else if (taskWallConfig.redEnvelopeDTOList.get(2).state != 3 && taskWallConfig.activeNum < taskWallConfig.redEnvelopeDTOList.get(2).activeLimit) {
            needNum = taskWallConfig.redEnvelopeDTOList.get(2).activeLimit - taskWallConfig.activeNum;
            index = "三";
        }

        final String text = "再获得" + needNum + "活跃值你就可以获得第" + index + "阶段的红包了！";
        SpannableString str = new SpannableString(text);
        // The first span colors the number after the three-character prefix; the second finds the
        // envelope word with indexOf and colors those two characters.
        str.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7441")), 3, String.valueOf(needNum).length() + 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7441")), text.indexOf("红包"), text.indexOf("红包") + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return str;
    }

    /**
     * Runs after every envelope response but changes the flag only the first time.
     */
    private void markLoaded() {
        if (loaded) return;
        loaded = true;
    }

    private void onArticleShared(TaskWallConfig.SdkInfo sdkInfo) {
        // Only this SDK type sets the refresh-on-resume flag and logs the share; every other type
        // does nothing here.
        if (sdkInfo.type == 1036) {
            shareReturned = true;
            SdkHit.appClick("打工页", "文章分享");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both adapters run Handler loops that repost themselves, so their pending posts must be
        // cleared here or they keep running after destroy.
        if (taskAdapter != null)
            taskAdapter.stopLuckyTimer();

        if (msgAdapter != null)
            msgAdapter.stopScroll();
    }

    //任务列表适配器
    public class TaskAdapter extends RecyclerView.Adapter {
        /**
         * Created with the no-argument constructor, so it uses the looper of the thread that
         * builds the adapter, which is the main thread in initViews.
         */
        private Handler handler;
        private List<ReadTask> tasks;
        /**
         * Built once, on the first startLuckyTimer call, and reused for every later restart.
         */
        private Runnable luckyRunnable;

        class TaskViewHolder extends RecyclerView.ViewHolder {
            private TextView labelText;
            private TextView titleText;
            private TextView detailText;
            private TextView rewardText;
            private TextView enterButton;

            public TaskViewHolder(View itemView) {
                super(itemView);
                labelText = itemView.findViewById(R.id.tv_item_task_wall_label);
                titleText = itemView.findViewById(R.id.tv_item_task_wall_title);
                detailText = itemView.findViewById(R.id.tv_item_task_wall_content);
                rewardText = itemView.findViewById(R.id.tv_item_task_wall_num);
                enterButton = itemView.findViewById(R.id.tv_item_task_wall_enter);
            }
        }

        public TaskAdapter(List<ReadTask> tasks) {
            this.tasks = tasks;
            handler = new Handler();
        }

        public void startLuckyTimer() {
            if (luckyRunnable == null) {
                luckyRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The loop reposts only while the first task is still lucky, so it ends by
                        // itself once a reload clears isLucky.
                        if (CollectionUtils.isNotEmpty(tasks) && tasks.get(0).isLucky && handler != null && luckyRunnable != null && taskRecycler != null) { //5s执行一次
                            // findViewByPosition returns null when row 0 is scrolled off screen;
                            // the highlight is then skipped, but the loop keeps ticking every five
                            // seconds.
                            if (layoutManager.findViewByPosition(0) != null) {
                                TextView enterText = layoutManager.findViewByPosition(0).findViewById(R.id.tv_item_task_wall_enter);
                                Ui.highlight(enterText);
                            }

                            handler.postDelayed(luckyRunnable, 5000L);
                        }
                    }
                };
            }
            // Clearing pending posts first keeps repeated starts from each loadTaskList call from
            // stacking several loops.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(luckyRunnable, 5000L);
        }

        public void stopLuckyTimer() {
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTaskViewHolder(parent, viewType);
        }

        public TaskViewHolder createTaskViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View child = inflater.inflate(R.layout.sdk_item_task_wall, parent, false);
            return new TaskViewHolder(child);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindTaskViewHolder((TaskViewHolder) holder, position);
        }

        public void bindTaskViewHolder(@NonNull final TaskViewHolder holder, int position) {
            // Binds title and detail, picks the button look by state, then hides the amount when
            // the task is lucky.
            final ReadTask task = tasks.get(position);
            holder.titleText.setText(task.title);
            holder.detailText.setText(task.detail);
            // States 0, 1 and 2 each set every property they touch; any other state leaves the
            // recycled row's previous look in place.
            if (task.state == 0) {
                holder.enterButton.setText("去完成");
                holder.enterButton.setBackgroundResource(R.mipmap.sdk_bg_task_wall_bt_bl);
                holder.enterButton.setTextColor(getResources().getColor(R.color.white));
                holder.rewardText.setVisibility(View.VISIBLE);
            } else if (task.state == 1) {
                holder.enterButton.setText("立即领取");
                holder.enterButton.setBackgroundResource(R.mipmap.sdk_bg_task_wall_bt_or);
                holder.enterButton.setTextColor(getResources().getColor(R.color.white));
                holder.rewardText.setVisibility(View.VISIBLE);
            } else if (task.state == 2) {
                holder.enterButton.setText("已完成");
                holder.enterButton.setBackgroundResource(R.mipmap.sdk_bg_task_wall_bt_gray);
                holder.enterButton.setTextColor(Color.parseColor("#888888"));
                holder.rewardText.setVisibility(View.INVISIBLE);
            }

            // A lucky row hides its drawn amount behind question marks and always uses the orange
            // button, whatever its state.
            if (task.isLucky) {
                holder.labelText.setVisibility(View.VISIBLE);
                holder.rewardText.setText("+??" + taskWallConfig.creditName);
                holder.enterButton.setBackgroundResource(R.mipmap.sdk_bg_task_wall_bt_or);
                holder.enterButton.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.labelText.setVisibility(View.GONE);
                holder.rewardText.setText("+" + task.rewardGold + taskWallConfig.creditName);
            }

            holder.enterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // creditName and posId are copied onto the task here because the task is
                    // passed as an Intent extra and is later used in the claim request.
                    task.creditName = taskWallConfig.creditName;
                    task.posId = posId;
                    // The branch is chosen from task.state at click time, so a task rebound with a
                    // new state acts on that new state.
                    if (task.state == 0) {  //0 完成任务状态，1领取奖励，2已完成
                        SdkHit.appClick("打工页", task.title + "_去完成");
                        // The task is launched only after RewardDisplay.show calls back.
                        RewardDisplay.show(getActivity(), task.adId, task.detail, new Callback() {
                            @Override
                            public void onCall() {
                                ReadTaskCallListener readTaskCallback = new ReadTaskCallListener() {
                                    @Override
                                    public void onTaskFail() {

                                    }

                                    @Override
                                    public void onTaskResult(int ret) {
                                        loadRedEnvelopeState(true);
                                    }
                                };
                                // Each tap registers a fresh listener under the same key; a task
                                // result reloads both the envelope state and the task list.
                                CallbackRegistry.getInstance().register("readTaskCall", readTaskCallback); //注册回调

                                // openType 1 opens clkUrl and starts a download, 3 opens the video
                                // activity, and every other value opens the read activity.
                                if (task.openType == 1) {
                                    UriOpener.open(Uri.parse(task.clkUrl));
                                    new TaskDownloader(getActivity(), task).start();
                                } else {
                                    Intent intent = new Intent();
                                    if (task.openType == 3) {
                                        intent.setClass(getActivity(), ZkVideoActivity.class);
                                        intent.putExtra("data", task);
                                        intent.putExtra("isTask", true);
                                        getActivity().startActivity(intent);
                                    } else {
                                        intent.setClass(getActivity(), ReadTaskActivity.class);
                                        intent.putExtra("data", task);
                                        intent.putExtra("isTask", true);
                                        getActivity().startActivity(intent);
                                    }
                                }
                            }
                        });
                    } else if (task.state == 1) {
                        SdkHit.appClick("打工页", task.title + "_去领取");
                        // The claim sends isLucky with the drawn rewardGold, so the server
                        // receives the hidden lucky amount.
                        SdkLoaderAd.getInstance().addTaskWallReward(task.adId, task.rewardGold, task.posId, task.isLucky)
                                .subscribe(new ResponseObserver(null) {
                                    @Override
                                    public void onSuccess(Object data) {
                                        handleResponse((BaseResponse) data);
                                    }

                                    // Runs for any successful response without reading its code.
                                    public void handleResponse(BaseResponse response) {
                                        SdkHit.appClick("打工页", "任务完成");
                                        if (task.isLucky) {
                                            // A lucky claim stamps the time, which starts the
                                            // two-minute cooldown checked in loadTaskList, and
                                            // clears luckyAssigned so the next load honors that
                                            // cooldown.
                                            PrefsStore.edit().putLong("TASK_WALL_LUCKY_TIME", System.currentTimeMillis()).apply();
                                            luckyAssigned = false; //显示完成弹窗才置为false
                                        }
                                        // Adding locally gives the dialog hint an up-to-date count
                                        // right away; the refresh below then overwrites
                                        // taskWallConfig with the server's values.
                                        taskWallConfig.activeNum += task.rewardGold;
                                        final String text = "恭喜你获得" + task.rewardGold + taskWallConfig.creditName;
                                        SpannableString str = new SpannableString(text);
                                        // Skips the five-character prefix; a reward of 20 gives
                                        // the span indices 5 to 7.
                                        str.setSpan(new ForegroundColorSpan(Color.parseColor("#D0021B")), 5, (String.valueOf(task.rewardGold).length() + 5), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                        str.setSpan(new AbsoluteSizeSpan(21, true), 5, (String.valueOf(task.rewardGold).length() + 5), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                        RedEnvelopeDialog redEnvelopeDialog = new RedEnvelopeDialog(getActivity())
                                                .setType(RedEnvelopeDialog.TYPE_NORMAL)
                                                .setTitle(str)
                                                .setTip(taskWallConfig.activeNum > taskWallConfig.redEnvelopeDTOList.get(2).activeLimit ? null : buildRedEnvelopeHint())
                                                .setButtonText("继续做任务攒活跃值");
                                        redEnvelopeDialog.show();
                                        redEnvelopeDialog.setOnConfirmListener(new Callback() {
                                            @Override
                                            public void onCall() {
                                                SdkHit.appClick("完成弹窗", "继续做任务攒活跃值");
                                                if (CollectionUtils.isNotEmpty(taskList) && taskRecycler.getChildAt(0) != null)
                                                    taskRecycler.getChildAt(0).findViewById(R.id.tv_item_task_wall_enter).performClick();
                                            }
                                        });
                                        redEnvelopeDialog.setOnCloseListener(new Callback() {
                                            @Override
                                            public void onCall() {
                                                SdkHit.appClick("完成弹窗", "关闭");
                                            }
                                        });
                                        // Reloads both the stages and the tasks, which also
                                        // redraws or clears the lucky reward.
                                        loadRedEnvelopeState(true);
                                    }

                                    @Override
                                    public void onFailure(Throwable t) {
                                        super.onFailure(t);
                                    }
                                });
                    } else if (task.state == 2) {
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows the shared list, which loadTaskList refills in place.
            return tasks.size();
        }
    }

    //滚动消息适配器
    public class MsgAdapter extends RecyclerView.Adapter {
        private Handler handler = new Handler();
        /**
         * Counts scroll steps since the last jump back to the top.
         */
        private int scrollOffset;
        private List<String> nameList;
        private List<String> valueList;
        private int nameCount;
        private int valueCount;
        private int itemHeight;
        private Runnable scrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (msgRecycler != null) {
                    // There are 99 rows, so after 98 one-row steps the ticker resets to the top
                    // before it runs out of rows.
                    if (scrollOffset >= 98) { //滚到列表末尾前滚回顶部
                        scrollOffset = 0;
                        msgRecycler.scrollToPosition(0);
                    }

                    // Each step scrolls by the ticker's own height, so one row moves per step when
                    // rows match the container height.
                    msgRecycler.smoothScrollBy(0, itemHeight);
                    // The next tick is posted before the counter is incremented, and the loop
                    // continues for as long as msgRecycler is set.
                    handler.postDelayed(scrollRunnable, 3000L); //3秒动一次
                    scrollOffset++;
                }
            }
        };

        class MsgViewHolder extends RecyclerView.ViewHolder {
            private TextView contentText;

            public MsgViewHolder(View itemView) {
                super(itemView);
                contentText = itemView.findViewById(R.id.tv_item_task_wall_msg);
            }
        }

        public MsgAdapter(List<String> nameList, List<String> valueList) {
            this.nameList = nameList;
            this.valueList = valueList;
            nameCount = nameList.size();
            valueCount = valueList.size();
            // Read from the layout params, so the ticker needs a fixed pixel height in its layout.
            itemHeight = msgRecycler.getLayoutParams().height;
            // Scrolling starts at construction, not when the adapter is attached.
            handler.postDelayed(scrollRunnable, 3000L); //3秒动一次
        }

        private void stopScroll() {
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMsgViewHolder(parent, viewType);
        }

        public MsgViewHolder createMsgViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View child = inflater.inflate(R.layout.sdk_item_task_wal_msg, parent, false);
            return new MsgViewHolder(child);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindMsgViewHolder((MsgViewHolder) holder, position);
        }

        public void bindMsgViewHolder(@NonNull final MsgViewHolder holder, int position) {
            // Each bind picks a random name and a random value, so the text is not tied to the
            // position and changes whenever a row is rebound.
            holder.contentText.setText(Html.fromHtml("恭喜用户<font color='#F44E4F'>" + nameList.get(new Random().nextInt(nameCount)) + "</font>从活跃值红包获得了" +
                    "<font color='#F44E4F'>" + valueList.get(new Random().nextInt(valueCount)) + "元</font>奖励并已提现"));
        }

        @Override
        public int getItemCount() {
            // Always 99 rows, whatever the sizes of the name and value lists.
            return 99;
        }
    }
}
