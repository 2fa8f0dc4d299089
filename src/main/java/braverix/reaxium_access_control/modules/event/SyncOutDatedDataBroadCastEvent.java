/*
 * Schedules SynchronizeJobService to run at once, after first cancelling every job this app has
 * scheduled.
 */
package braverix.reaxium_access_control.modules.event;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import braverix.reaxium_access_control.framework.job.SynchronizeJobService;
import braverix.reaxium_access_control.model.AppBean;

public class SyncOutDatedDataBroadCastEvent extends BroadCastEvent {

    public SyncOutDatedDataBroadCastEvent(Context context) {
        super(context);
    }

    @Override
    public void eventTask(AppBean appBean) {
        ComponentName serviceName = new ComponentName(getContext(), SynchronizeJobService.class);
        // The id falls in [0, Integer.MAX_VALUE); for example, a random value of 0.5 gives
        // 1073741823. A deadline of 0 lets the job run without waiting for a network.
        JobInfo.Builder builder = new JobInfo.Builder((int) (Math.random() * Integer.MAX_VALUE), serviceName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setOverrideDeadline(0);

        JobScheduler jobScheduler = (JobScheduler) getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // This also removes a pending job from RefreshDataBroadCastEvent, so only this sync job
        // stays queued.
        jobScheduler.cancelAll();
        jobScheduler.schedule(builder.build());
    }
}
