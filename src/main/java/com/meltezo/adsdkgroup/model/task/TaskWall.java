/*
 * Gson model of the task wall list; adCaches and invalidAds both hold reading tasks.
 */
package com.meltezo.adsdkgroup.model.task;

import java.util.List;

/**
 * The task wall's task list.
 */
public class TaskWall {
    public Read60Cache read60Cache;

    public static class Read60Cache {
        public List<ReadTask> adCaches;
        public List<ReadTask> invalidAds;
    }
}
