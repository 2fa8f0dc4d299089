package braverix.reaxium_access_control.modules.admin.threads;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.Stops;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The bus screens compute the stop circles on a worker thread and take the result on the UI thread. */
@RunWith(RobolectricTestRunner.class)
public class StopProximityCirclesCalculatorThreadTest {

    /** Both the circles of a good stop and the error of a stop without coordinates reach the screen on the UI thread. */
    @Test
    public void resultsAndErrorsReachTheScreenOnTheUIThread() throws Exception {
        List<Thread> threads = new ArrayList<>();
        JobActivityHandler screen = new JobActivityHandler() {
            @Override
            protected void execute(AppBean result) {
                threads.add(Thread.currentThread());
            }

            @Override
            protected void errorRoutine(String message) {
                threads.add(Thread.currentThread());
            }
        };
        Stops good = new Stops();
        good.setStopId(1L);
        good.setStopOrder(1);
        good.setStopLatitude("10.5");
        good.setStopLongitude("-66.9");
        Stops withoutCoordinates = new Stops();
        withoutCoordinates.setStopOrder(1);
        for (List<Stops> stops : Arrays.asList(Arrays.asList(good), Arrays.asList(withoutCoordinates))) {
            Thread calculation = new StopProximityCirclesCalculatorThread(screen, null, stops);
            calculation.start();
            calculation.join();
            Thread multipleRoutes = new StopProximityCirclesCalculatorThreadMultipleRoute(screen, null, stops);
            multipleRoutes.start();
            multipleRoutes.join();
        }
        ShadowLooper.idleMainLooper();

        assertEquals(Collections.nCopies(4, Looper.getMainLooper().getThread()), threads);
    }
}
