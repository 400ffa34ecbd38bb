/*
 * Gson model of the red-state answer: the red-envelope stages with the user's active value, and
 * the reward settings for tasks.
 */
package com.meltezo.adsdkgroup.model.task;

import java.util.List;

/**
 * The task wall's red-envelope stages, the user's active value and the reward settings.
 */
public class TaskWallConfig {
    public List<RedEnvelope> redEnvelopeDTOList;
    public int activeNum;
    public String creditName;
    public AdReward adRewardDTO;

    /**
     * One stage of the red envelope. Its rewardNum is the value addTaskWallRedEnvelope sends when
     * the envelope is withdrawn.
     */
    public static class RedEnvelope {
        /** 1 not reached, 2 claimable, 3 claimed. */
        public int state;
        public int activeLimit;
        /** In fen. */
        public int rewardNum;
    }

    public static class AdReward {
        public SdkRewardMap sdkRewardMap;
        public CustomRewardDomain customRewardDomain;
    }

    public static class SdkRewardMap {
        public SdkInfo left;
        public SdkInfo right;
    }

    public static class SdkInfo {
        /** 1036: article share. */
        public int type;
    }

    /** The range of a lucky task's reward. */
    public static class CustomRewardDomain {
        public int luckyMax;
        public int luckyMin;
    }
}
