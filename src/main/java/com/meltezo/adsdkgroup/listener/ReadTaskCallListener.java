/*
 * Callback that receives a reading task's result code, or its failure.
 */
package com.meltezo.adsdkgroup.listener;

/**
 * Outcome of a reading task, registered under "readTaskCall".
 */
public interface ReadTaskCallListener {
    void onTaskFail();

    void onTaskResult(int code);
}
