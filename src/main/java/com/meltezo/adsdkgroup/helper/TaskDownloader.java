/*
 * Measures how long the user stays away after being sent out of the activity, on the
 * elapsed-realtime clock so changes to the wall clock don't matter. start records the time and
 * registers an application-wide lifecycle callback that waits for this activity's next resume. On
 * that resume it compares the time away with task.readTime and reports to the listener kept under
 * "readTaskCall" in CallbackRegistry. The callback removes itself on that resume or when the
 * activity is destroyed, so it reports at most once.
 */
package com.meltezo.adsdkgroup.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.meltezo.adsdkgroup.listener.ReadTaskCallListener;
import com.meltezo.adsdkgroup.model.task.ReadTask;

/**
 * Times a task done outside the app: start() runs right after the activity sent the user to the
 * browser. When the activity comes back, the "readTaskCall" listener hears onTaskResult(1) if
 * task.readTime seconds have passed, onTaskFail() if not.
 */
public class TaskDownloader {
    private final Activity activity;
    private final ReadTask task;

    public TaskDownloader(Activity activity, ReadTask task) {
        this.activity = activity;
        this.task = task;
    }

    public void start() {
        // Must be called just after the user leaves, because the time away counts from here.
        final long startTime = SystemClock.elapsedRealtime();
        final Application app = activity.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity resumed) {
                // Resumes of other activities are ignored.
                if (resumed != activity) return;
                app.unregisterActivityLifecycleCallbacks(this);
                ReadTaskCallListener listener = (ReadTaskCallListener) CallbackRegistry.getInstance().get("readTaskCall");
                // With no listener registered, the result is dropped, and the callback has already
                // been removed.
                if (listener == null) return;
                // Example: a readTime of 30 needs at least 30000 ms; coming back after 29.5 s
                // reports a failure.
                if (SystemClock.elapsedRealtime() - startTime >= task.readTime * 1000L) {
                    listener.onTaskResult(1);
                } else {
                    listener.onTaskFail();
                }
            }

            @Override
            public void onActivityDestroyed(Activity destroyed) {
                if (destroyed == activity) app.unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
    }
}
