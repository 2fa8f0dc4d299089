/*
 * Acts as the thread's last-chance crash handler: when an uncaught throwable arrives, it looks up
 * the user and the screen fragment recorded by NavigationEventsController. If a user is in session
 * and the recorded fragment belongs to the driver flow, the error is stored for offline reporting
 * and SchoolBusActivity is started again with that user. In every other case
 * BeautifulErrorActivity is started with the throwable. Both paths then kill the current process,
 * so nothing of the crashed app keeps running after them.
 */
package braverix.reaxium_access_control.framework.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import braverix.reaxium_access_control.framework.activity.BeautifulErrorActivity;
import braverix.reaxium_access_control.framework.controller.NavigationEventsController;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.ReaxiumErrorReporter;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.schoolbus.activity.SchoolBusActivity;

public class ReaxiumExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Activity activity;

    private NavigationEventsController navigationEventsController;

    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Fragment names that mark a driver as in session; they are matched by substring, so a
     * recorded value that merely contains SchoolBusScreenFragment, such as a longer qualified
     * name, still counts.
     */
    private static final String[] DRIVER_IN_SESSION = new String[]{"RoutesScreenFragment", "SchoolBusScreenFragment", "RouteSummaryFragment", "SeatingChartMainFragment"};


    public ReaxiumExceptionHandler(final Activity activity)
    {
        this.activity = activity;
        this.navigationEventsController = new NavigationEventsController(activity);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        try
        {
            // Any throwable raised while recovering, including one from the navigation lookups
            // themselves, drops to the generic error screen, so the handler does not rethrow.
            this.navigateToUserInSessionMainPage(this.getUserInSession(), ex);
        }
        catch (final Throwable t)
        {
            this.runBeautifulErrorActivity(t);
        }

    }

    private void navigateToUserInSessionMainPage(final User u, final Throwable throwable)
    {
        final String historyCurrentScreenFragment = this.navigationEventsController.getCurrentScreenFragment();
        // Both the user and the recorded fragment must be known; if either is null there is no
        // session to resume, and the generic error screen is shown without the offline report.
        if (u != null && historyCurrentScreenFragment != null)
        {
            ReaxiumErrorReporter.reportAnErrorOffLine(this.activity, throwable);
            boolean isDriverInSession = false;
            for (String fragmentName : DRIVER_IN_SESSION)
            {
                if (historyCurrentScreenFragment.contains(fragmentName))
                {
                    isDriverInSession = true;
                    break;
                }

            }

            if (isDriverInSession)
            {
                goToDriverScreen(u);
            }
            else
            {
                this.runBeautifulErrorActivity(throwable);
            }

        }
        else
        {
            this.runBeautifulErrorActivity(throwable);
        }

    }

    private User getUserInSession()
    {
        return this.navigationEventsController.userInNavigation();
    }

    private void goToDriverScreen(final User u)
    {
        final Bundle bundle = new Bundle();
        // The user travels as a Serializable extra under the key USER_VALUE, so User must stay
        // serializable for the bundle to carry it.
        bundle.putSerializable("USER_VALUE", u);
        GGUtil.goToScreen(this.activity, bundle, SchoolBusActivity.class);
        // The screen start is only requested here; killing the process right after ends the
        // crashed state, and System.exit is a second stop in case the kill returns.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);

    }

    private void runBeautifulErrorActivity(final Throwable throwable)
    {
        final Intent intent = new Intent(this.activity, BeautifulErrorActivity.class);
        intent.putExtra("throwable", throwable);
        this.activity.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10); // kill off the crashed app

    }

    private void reportErrorInServer(final Throwable throwable)
    {
        ReaxiumErrorReporter.reportAnError(this.activity, throwable);
    }
}
