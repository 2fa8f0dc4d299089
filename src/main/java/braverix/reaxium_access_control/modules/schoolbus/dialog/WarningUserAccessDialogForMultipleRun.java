/*
 * Shows a full-screen access result for a user on a multi-route bus screen: a pick-up or drop-off
 * image and greeting chosen by traffic type, a message for the access situation, and the user's
 * identity, stop, department, business and photo. The flow runs from onCreate, which inflates
 * user_access_dialog, to setViews, which looks up the views, fills them from the user and holder
 * inherited from SiblingDialog, and registers the dialog as its own show listener. Showing the
 * dialog triggers onShow, which schedules a two-second auto-dismiss on a Timer; the close panel
 * dismisses it immediately.
 */
package braverix.reaxium_access_control.modules.schoolbus.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.enums.TrafficType;
import braverix.reaxium_access_control.framework.database.RouteStopUsersDAO;
import braverix.reaxium_access_control.framework.dialog.SiblingDialog;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.schoolbus.enums.AccessSituation;
import braverix.reaxium_access_control.modules.schoolbus.holder.BusScreenMultiRouteHolder;

import java.util.Timer;
import java.util.TimerTask;

public class WarningUserAccessDialogForMultipleRun extends SiblingDialog  implements DialogInterface.OnShowListener {

    /**
     * Milliseconds from the dialog appearing to its automatic dismissal.
     */
    public  static final Integer SLEEP_TIME = 2000;

    private TextView accessSituationMessage;
    private TextView accessMessage;
    private TextView userName;
    private TextView userDocumentId;
    private TextView stopNumber;
    private TextView userBusinessName;
    private TextView userDepartmentName;
    private ImageView userPhoto;
    private Context context;
    private LinearLayout pickUpImageContainer;
    private LinearLayout dropOffImageContainer;
    /**
     * Selects the pick-up or drop-off presentation by comparison with the name of TrafficType.IN.
     */
    private String trafficType;
    private RelativeLayout closeInfoPanel;

    private RouteStopUsersDAO routeStopUsersDAO;

    /**
     * Looked up among the AccessSituation constants to pick the message shown under the greeting.
     */
    private int accessSituationId;

    /**
     * Set by the four-argument constructor; the stop text in fillFields reads the holder through
     * the inherited getBusScreenHolder() instead.
     */
    private BusScreenMultiRouteHolder busScreenHolder;

    private TextView routeNameAndNumber;

    public WarningUserAccessDialogForMultipleRun(Context context) {
        super(context);
        this.context = context;
    }


    /**
     * Applies the no-title full-screen theme and is the only constructor that sets the situation
     * id, holder and traffic type, which fillFields relies on when a user is present.
     */
    public WarningUserAccessDialogForMultipleRun(Context context, int accessSituationID, BusScreenMultiRouteHolder busScreenHolder, String trafficType) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.context = context;
        this.accessSituationId = accessSituationID;
        this.busScreenHolder = busScreenHolder;
        this.trafficType = trafficType;
    }

    protected WarningUserAccessDialogForMultipleRun(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setViews depends on this content being inflated first, since findViewById searches it.
        setContentView(R.layout.user_access_dialog);
        setViews();
        setEvents();
    }


    private void setViews() {
        pickUpImageContainer = (LinearLayout) findViewById(R.id.pickUpImageContainer);
        dropOffImageContainer = (LinearLayout) findViewById(R.id.dropOffImageContainer);
        accessMessage = (TextView) findViewById(R.id.access_message);
        accessSituationMessage = (TextView) findViewById(R.id.access_situation_message);
        stopNumber = (TextView) findViewById(R.id.stop_number);

        userName = (TextView) findViewById(R.id.username_input);
        userDocumentId = (TextView) findViewById(R.id.user_document_id);
        userBusinessName = (TextView) findViewById(R.id.user_business_name);
        userDepartmentName = (TextView) findViewById(R.id.user_deparment_name);
        userPhoto = (ImageView) findViewById(R.id.user_photo);
        closeInfoPanel = (RelativeLayout) findViewById(R.id.close_info_panel);

        routeStopUsersDAO = RouteStopUsersDAO.getInstance(context);
        routeNameAndNumber = (TextView) findViewById(R.id.routeNameAndNumber);

        // Because filling happens only during onCreate, the user must be assigned before the
        // dialog is first shown.
        fillFields();
        setOnShowListener(WarningUserAccessDialogForMultipleRun.this);

    }

    private void setEvents() {

        closeInfoPanel.setOnClickListener(v -> dismiss()); ;
    }

    private void fillFields() {

        if (getUser() != null ){

            // An exact IN name gives the pick-up image and WELCOME; every other value, including
            // the OUT name, gives the drop-off image and GOOD BYE.
            if (trafficType.equals(TrafficType.IN.getTrafficTypeName())){
                pickUpImageContainer.setVisibility(View.VISIBLE);
                dropOffImageContainer.setVisibility(View.GONE);
                accessMessage.setText("WELCOME");
            }else{
                pickUpImageContainer.setVisibility(View.GONE);
                dropOffImageContainer.setVisibility(View.VISIBLE);
                accessMessage.setText("GOOD BYE");
            }

            // The argument is a string resource id, not text, taken from
            // getAccessSituationMessage.
            accessSituationMessage.setText(getAccessSituationMessage(accessSituationId));

            if (getUser().getRelationToTheRoute() != 0) {
                getUser().getRelationToTheStop();
            }

            if (getBusScreenHolder() != null){
                // Reads the current stop twice and formats it as number then order, so number 7 at
                // order 2 shows "7, #2".
                stopNumber.setText( getBusScreenHolder().getActualStopByDistance().getStopNumber() + ", #" + getBusScreenHolder().getActualStopByDistance().getStopOrder()  );
            }


            userName.setText(GGUtil.getUserFullName(getUser()));
            userDocumentId.setText(getUser().getDocumentId());

            if (getUser().getDepartment() != null && getUser().getDepartment().getDepartmentName() != null){
                userDepartmentName.setVisibility(View.VISIBLE);
                userDepartmentName.setText(getUser().getDepartment().getDepartmentName());
            }else{
                // When the department or its name is null, the Grade string is passed through
                // GGUtil.replaceWordWithMeaning with "Unknown Grade", and the view keeps its
                // layout visibility.
                userDepartmentName.setText(GGUtil.replaceWordWithMeaning(context.getString(R.string.Grade),"Unknown Grade",context ));
            }


            if (getUser().getBusiness() != null){
                userBusinessName.setText(getUser().getBusiness().getBusinessName());
            }

            setUserPhoto( getUser() );
        }

    }

    /**
     * Walks all AccessSituation constants without stopping early, so the last one with a matching
     * id supplies the description resource. The result stays 0 when no id matches.
     */
    private int getAccessSituationMessage(int situationID) {

        AccessSituation[] situations = AccessSituation.values();
        int message = 0;

        for ( AccessSituation currentSituation : situations ) {

            if (currentSituation.getSituationId() == situationID){
                message = currentSituation.getSituationDescription();
            }

        }

        return message;
    }

    private void setUserPhoto(User user) {
        // The avatar thumbnail covers both the loading period and a failed load of the user's
        // photo.
        Glide.with( getContext() )
                .load(user.getPhoto())
                .placeholder(R.drawable.user_avatar_thumnail)
                .error(R.drawable.user_avatar_thumnail)
                .into(userPhoto);
    }


    public void delayedUserINDialogDismiss(){
        // The timer schedules one task on its own background thread.
        Timer t = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Dismissal is skipped if the dialog was already closed during the delay.
                if (isShowing()) {
                    dismiss();
                }
                // Stops the timer after the dismiss check so its thread ends once the single task
                // has run; the call is reached only if the check completes without throwing.
                t.cancel();
            }
        };
        t.schedule(task, SLEEP_TIME);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Every show, including a repeat show of the same instance, schedules a new dismissal
        // timer.
        delayedUserINDialogDismiss();
    }
}
