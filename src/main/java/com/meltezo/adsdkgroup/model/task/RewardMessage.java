/*
 * Gson model of the answer from the download reward endpoints.
 */
package com.meltezo.adsdkgroup.model.task;

/**
 * A granted reward.
 */
public class RewardMessage {
    public int gold;
    /** Download rewards left today. */
    public int buildRemain;
}
