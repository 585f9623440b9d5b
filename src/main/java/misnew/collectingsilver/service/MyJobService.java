/*
 * Gives the framework job scheduler the application's shared JobManager, so scheduled jobs run in
 * the queue held by App.
 */
package misnew.collectingsilver.service;

import android.support.annotation.NonNull;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;

import misnew.collectingsilver.app.App;

public class MyJobService extends FrameworkJobSchedulerService {
    @NonNull
    @Override
    protected JobManager getJobManager() {
        return App.getInstance().getJobManager();
    }
}
