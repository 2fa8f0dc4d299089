/*
 * Reports a Throwable as an Event built from the device serial, app version, session user and
 * stack trace. reportAnError uploads the event through EventsController; reportAnErrorOffLine
 * passes it to the controller's registerEventInSystem instead. Both log the throwable first, then
 * catch every exception raised while building or sending the event, so reporting never throws back
 * into the caller.
 */
package braverix.reaxium_access_control.framework.util;

import android.content.Context;
import android.util.Log;

import braverix.reaxium_access_control.framework.controller.EventsController;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.model.Event;
import braverix.reaxium_access_control.model.User;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ReaxiumErrorReporter {

	public static final Integer STACK_TRACE = 1;
	public static final Integer ERROR_MESSAGE = 2;

	/**
	 * Replaced on every report, so it only refers to the controller of the latest call.
	 */
	private static EventsController eventsController;

	
	public static void reportAnError( Context context, Throwable throwable ){

        try {


            Log.e(GGGlobalValues.TRACE_ID, "[UNHANDLED EXCEPTION REPORT]", throwable);

            // The callback handed to the controller does nothing, so the upload result is not
            // observed here.
            eventsController = new EventsController(context, unused -> {} );

            eventsController.uploadAnEventToServer(ReaxiumErrorReporter.getEventMessage(context, throwable));

        } catch (Exception ex) {
            Log.e(GGGlobalValues.TRACE_ID, "[EXCEPTION REPORT]", ex);
        }

	}


	public static void reportAnErrorOffLine(Context context, Throwable throwable) {

		try {


			Log.e(GGGlobalValues.TRACE_ID, "[UNHANDLED EXCEPTION OFFLINE REPORT]", throwable);

			eventsController = new EventsController(context, unused -> {});

			eventsController.registerEventInSystem(getEventMessage(context, throwable));

		} catch (Exception ex) {
			Log.e(GGGlobalValues.TRACE_ID, "[EXCEPTION OFFLINE REPORT]", ex);
		}

	}


	/**
	 * A null session user or user id makes getUserId().intValue() throw. The reporting method
	 * catches and logs that, and no event is sent.
	 */
	private static Event getEventMessage( Context context, Throwable throwable ) throws Exception {

        Map<Integer, String > errors = getErrors( throwable );

        User user = GGUtil.getUserInSession(context);

        Event event = new Event();
		event.setDeviceImei( GGUtil.getDeviceSerial(context) );
		event.setAppVersion( GGUtil.getApplicationVersionName(context) );
		event.setStacktrace(errors.get(STACK_TRACE));
		event.setErrorMessage(errors.get(ERROR_MESSAGE));
		event.setEventDate(GGUtil.getDateFormatted(new Date()));

		event.setEventTypeId(6);
		event.setPlatformId(1);
		event.setUserId(user.getUserId().intValue());

        // Business name and user info are filled in only when the user has a business. A missing
        // first or last name is joined in as the text "null".
        if(user.getBusiness()!=null){
            event.setBusinessName(user.getBusiness().getBusinessName());
			String userInfo = user.getFirstName() + " " + user.getFirstLastName();
			event.setUserInfo(userInfo);
        }

        return event;

    }


	private static Map<Integer, String> getErrors(Throwable throwable) {

		Map<Integer, String> errors = new HashMap<>();

		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		throwable.printStackTrace(printWriter);
		String stackTrace = stringWriter.toString();
		printWriter.close();

		errors.put(STACK_TRACE, stackTrace);
		// getMessage may be null, in which case the event carries only the stack trace.
		errors.put(ERROR_MESSAGE, throwable.getMessage());

		return errors;

	}

}
