package com.lanrato.riversdk.core.jobservice;

import android.app.job.JobScheduler;
import android.content.Context;

/**
 * {@link JobServiceManager}
 * Holds the system JobScheduler that the SDK's background jobs are scheduled with.
 */
public class JobServiceManager {

    private JobScheduler jobScheduler;

    private JobServiceManager() {
    }

    public static JobServiceManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final JobServiceManager INSTANCE = new JobServiceManager();
    }

    public void init(Context context) {
        jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
