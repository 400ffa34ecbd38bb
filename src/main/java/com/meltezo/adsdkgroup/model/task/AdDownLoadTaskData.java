/*
 * Process-wide cache of the download-task config from the ad server. loadConfig fills it
 * asynchronously. The remove methods prune the task list in place as tasks finish, so readers who
 * got the list from getConfig see it shrink. Every remover returns quietly while the config or its
 * list is null, so calls made before the answer arrives do nothing.
 */
package com.meltezo.adsdkgroup.model.task;

import com.meltezo.adsdkgroup.loader.ResponseObserver;
import com.meltezo.adsdkgroup.loader.SdkLoaderAd;

import java.util.Iterator;
import java.util.List;

/**
 * The download tasks and their config, as the ad server last sent them.
 */
public class AdDownLoadTaskData {
    /**
     * Created eagerly; the config below is shared by every caller.
     */
    private static final AdDownLoadTaskData INSTANCE = new AdDownLoadTaskData();

    /**
     * Each loadConfig answer replaces it whole, which undoes any earlier removals.
     */
    private Config config;
    /** Whether the wake-up list has rows for today. */
    private boolean hasWakeUpTask;

    public static AdDownLoadTaskData getInstance() {
        return INSTANCE;
    }

    /**
     * Null until loadConfig's answer has arrived.
     */
    public Config getConfig() {
        return config;
    }

    /**
     * Asks the ad server for the config and the open download tasks (AdSdkHolder.init calls it).
     */
    public void loadConfig() {
        // No failure override, so a failed request or a non-zero code only logs, and config keeps
        // its previous value.
        SdkLoaderAd.getInstance().getDownLoadTaskConfig().subscribe(new ResponseObserver<Config>(null) {
            @Override
            public void onSuccess(Config data) {
                // Runs on the main thread, and only for code 0 with non-null data.
                config = data;
            }
        });
    }

    /**
     * Drops the tasks of this ad type once their reward has been paid.
     */
    public void removeAd(int adType) {
        if (config == null || config.tasks == null) {
            return;
        }
        // Iterator.remove drops rows during the walk; removing through the list in a for-each loop
        // would throw ConcurrentModificationException. Gson fills List fields with an ArrayList,
        // which supports this.
        Iterator<DownLoadTask> it = config.tasks.iterator();
        while (it.hasNext()) {
            // Every matching row is dropped, not only the first: three rows of type 1027 all go.
            if (it.next().adType == adType) {
                it.remove();
            }
        }
    }

    public void removeApkTaskByPkgName(String pkgName) {
        if (config == null || config.tasks == null || pkgName == null) {
            return;
        }
        Iterator<DownLoadTask> it = config.tasks.iterator();
        while (it.hasNext()) {
            // The argument is on the left of equals, so a task whose pkgName is null just does not
            // match.
            if (pkgName.equals(it.next().pkgName)) {
                it.remove();
            }
        }
    }

    /**
     * Drops the task at list position pos (DownLoadTask.pos).
     */
    public void remove(int pos) {
        if (config == null || config.tasks == null) {
            return;
        }
        Iterator<DownLoadTask> it = config.tasks.iterator();
        while (it.hasNext()) {
            // pos is a field value, not a list index. After earlier removals the indexes shift,
            // but the pos values stay the same.
            if (it.next().pos == pos) {
                it.remove();
            }
        }
    }

    public void setHasWakeUpTask(boolean hasWakeUpTask) {
        this.hasWakeUpTask = hasWakeUpTask;
    }

    /**
     * Gson model of the task config answer.
     */
    public static class Config {
        public String rewardName;
        /** Seconds an app must be played. */
        public int playTime;
        public AdTypeConfig adTypeConfig;
        public List<DownLoadTask> tasks;
    }

    public static class AdTypeConfig {
        public TypeConfig ad_tbs;
    }

    public static class TypeConfig {
        public int downloadRemain;
    }
}
