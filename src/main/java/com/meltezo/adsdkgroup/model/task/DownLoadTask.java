/*
 * Gson model of one download or wake-up task row. It is used both in the config's task list and in
 * the wake-up list, and the app may attach the ad behind it.
 */
package com.meltezo.adsdkgroup.model.task;

import com.meltezo.adsdkgroup.model.CAdData;

/**
 * A download or wake-up task.
 */
public class DownLoadTask {
    /** 1027: a TBS task. */
    public int adType;
    public String pkgName;
    /** Local APK path. */
    public String path;
    public String appName;
    public String title;
    /** yyyyMMdd. */
    public String date;
    /** Seconds to play. */
    public int time;
    /** 1: can be done today. */
    public int state;
    public int gold;
    /** Epoch ms. */
    public long createTime;
    public Config config;
    public TbsTaskInfo tbsTaskInfo;
    /**
     * AdDownLoadTaskData.remove matches on this value; it is not a list index.
     */
    public int pos;
    /** 0 not started, 1 downloaded, 2 installed and rewarded (a wake-up row). */
    public int taskState;
    /** The ad behind the task; set by the app, null for plain tasks. */
    public transient CAdData cAdData;

    public static class Config {
        /** Seconds. */
        public int timeout;
        public int gold;
    }

    public static class TbsTaskInfo {
        public String key;
    }

    public String getPackageName() {
        return pkgName;
    }

    /**
     * Title order: the attached ad's title first, then appName, then title. Example: with no ad
     * attached and appName null, title is returned.
     */
    public String getTitle() {
        if (cAdData != null) {
            return cAdData.getTitle();
        }
        return appName != null ? appName : title;
    }

    public int getTaskState() {
        return taskState;
    }

    public String getPath() {
        return path;
    }
}
