/*
 * Gson wrapper of the answer from SdkLoaderAd.getDownLoadWakeUp.
 */
package com.meltezo.adsdkgroup.model.task;

import java.util.List;

/**
 * Wake-up rows, today's first, then tomorrow's.
 */
public class DownLoadWakeUpTask {
    public List<DownLoadTask> result;
}
