/*
 * Keeps the logged-in user's session in shared preferences and ends it after a long pause. A
 * caller saves a timestamp with putSessionOnPause and later calls resumeSession. resumeSession
 * measures the gap, clears the stored pause, and logs out through LogoutController when the gap
 * exceeds MAX_PAUSED_TIME_ALLOWED minutes.
 */
package braverix.reaxium_access_control.framework.session;

import android.content.Context;

import braverix.reaxium_access_control.framework.util.DateUtil;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.JsonUtil;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.model.Business;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.employee_attendance.controller.LogoutController;

public class SessionService {

    public static String SESSION_ON_PAUSE = "SESSION_ON_PAUSE";
    public static int MAX_PAUSED_TIME_ALLOWED = 30;

    /**
     * Returns a placeholder user with user id 1 and business id 1 when nothing is stored under
     * USER_IN_SESSION, so this branch never yields null. Otherwise the stored JSON is parsed into
     * a User.
     */
    public static User getUserInSession(Context context){

        String userAsString = SharedPreferenceUtil.getInstance(context).getString("USER_IN_SESSION");

        if(userAsString==null){
            User user = new User();
            user.setUserId(1L);
            Business business = new Business();
            business.setBusinessId(1L);
            user.setBusiness(business);
            return user;
        }
        else
            return (User) JsonUtil.getObjectFromJSON(userAsString, User.class);

    }


    public static long getUserIdInSession(Context context){

        return SharedPreferenceUtil.getInstance(context).getLong("USER_ID_IN_SESSION");

    }


    public static long getBusinessIdInSession(Context context){

        return SharedPreferenceUtil.getInstance(context).getLong("BUSINESS_ID_IN_SESSION");

    }

    /**
     * Clears the five session keys. The pause timestamp under SESSION_ON_PAUSE is left alone and
     * is cleared only by removePause or resumeSession.
     */
    public static void removeUserFromSession(Context contex){

        SharedPreferenceUtil instanceOfSharedPreferenceUtil = SharedPreferenceUtil.getInstance(contex);

        instanceOfSharedPreferenceUtil.removeValue("USER_IN_SESSION");
        instanceOfSharedPreferenceUtil.removeValue("BUSINESS_ID_IN_SESSION");
        instanceOfSharedPreferenceUtil.removeValue("USER_ID_IN_SESSION");
        instanceOfSharedPreferenceUtil.removeValue("USER_FULL_NAME_IN_SESSION");
        instanceOfSharedPreferenceUtil.removeValue("USER_FULL_TYPE_IN_SESSION");


    }


    public static void sessionIsOver(Context context){

        LogoutController logoutController = new LogoutController(context);

        logoutController.logout();
        GGUtil.showAShortToast(context, "Session is over");

    }

    public static void putSessionOnPause( Context context ){
        SharedPreferenceUtil.getInstance(context).save(SESSION_ON_PAUSE, DateUtil.getTodayTimestamp() );
    }


    public static long getTimeSessionOnPause( Context context ){
        return SharedPreferenceUtil.getInstance(context).getLong(SESSION_ON_PAUSE);
    }


    public static void removePause( Context context ){
        SharedPreferenceUtil.getInstance(context).removeValue(SESSION_ON_PAUSE);
    }

    public static void resumeSession( Context context ){

        long timeOnPause = getTimeSessionOnPause( context );

        // Example: if the difference comes out as 31, that exceeds 30 and the session ends; a
        // difference of exactly 30 keeps the session.
        long pauseTimeInMinutes = DateUtil.getDifferenceInMinutes(timeOnPause, DateUtil.getTodayTimestamp() );

        // The pause is removed before the check, whether or not the session ends, so the same
        // timestamp is never measured again on a later resume.
        removePause( context );


        if( pauseTimeInMinutes > MAX_PAUSED_TIME_ALLOWED ){
            sessionIsOver( context );
        }


    }

}
