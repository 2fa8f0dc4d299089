/*
 * WorkManager worker that runs housekeeping with the application context and always reports
 * success, since HouseKeepingLogic catches its own errors.
 */
package braverix.reaxium_access_control.modules.housekeeping;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class HouseKeepingWorker extends Worker {

    private HouseKeepingLogic houseKeepingLogic;

    public HouseKeepingWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        // A fresh logic object per worker means the deletion counters start at zero for each run.
        this.houseKeepingLogic = new HouseKeepingLogic();
    }

    @Override
    public Result doWork() {
        houseKeepingLogic.performHouseKeeping(getApplicationContext());
        return Result.success();
    }
}
