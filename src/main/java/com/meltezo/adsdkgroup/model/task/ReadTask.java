/*
 * Gson model of one reading task on the task wall. It is Serializable, so it can be written with
 * Java serialization.
 */
package com.meltezo.adsdkgroup.model.task;

import java.io.Serializable;

/**
 * A task-wall reading task. state: 0 to do, 1 claimable, 2 done. openType: 1 an outside URL, 3 a
 * video, others an in-app page.
 */
public class ReadTask implements Serializable {
    /**
     * adId, rewardGold, posId and isLucky are the values SdkLoaderAd.addTaskWallReward sends back.
     */
    public int adId;
    public String title;
    public String detail;
    public int state;
    public int rewardGold;
    public int openType;
    public String clkUrl;
    /** Seconds to read. */
    public int readTime;
    public boolean twiceJump;
    public int jumpTimes;
    /** Set by the app. */
    public boolean isLucky;
    public String creditName;
    public int posId;
}
