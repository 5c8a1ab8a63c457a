/*
 * A JobService whose callbacks both return false, so each started job counts as finished at once
 * and is not rescheduled when stopped.
 */
package com.valtefen.kisaan.net.myservice;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class MyJobScheduler extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
