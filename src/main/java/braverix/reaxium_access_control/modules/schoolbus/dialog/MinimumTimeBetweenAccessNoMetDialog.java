/*
 * Shows one user's name, document id, department, business and photo with an info message, and
 * closes itself about one second after it appears. onCreate inflates the layout and calls
 * setViews, which binds the views, fills them from the user and message supplied by the base
 * class, and registers this dialog as its own show listener. onShow then starts a one-shot timer
 * that dismisses the dialog. Tapping the close panel dismisses it at once.
 */
package braverix.reaxium_access_control.modules.schoolbus.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.dialog.SiblingDialog;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.User;

import java.util.Timer;
import java.util.TimerTask;

public class MinimumTimeBetweenAccessNoMetDialog extends SiblingDialog implements DialogInterface.OnShowListener {

    /**
     * Delay in milliseconds between the dialog being shown and the timer task trying to dismiss
     * it.
     */
    public static final Integer SLEEP_TIME = 1000; //time to show the info dialog in mlseconds

    private TextView userName;
    private TextView userDocumentId;
    private TextView userDepartmentName;
    private TextView userBusinessName;
    private ImageView userPhoto;
    private TextView  messageInfo;

    private RelativeLayout closeInfoPanel;

    private Context context;

    public MinimumTimeBetweenAccessNoMetDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MinimumTimeBetweenAccessNoMetDialog(Context context,
                                               int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected MinimumTimeBetweenAccessNoMetDialog(Context context,
                                                  boolean cancelable,
                                                  DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_not_belong_to_this_route_dialog);

        setViews();
        setEvents();

    }

    private void setViews() {

        userName = (TextView) findViewById(R.id.username_input);
        userDocumentId = (TextView) findViewById(R.id.user_document_id);
        userBusinessName = (TextView) findViewById(R.id.user_business_name);
        messageInfo =  (TextView) findViewById(R.id.info_message_text);
        userDepartmentName = (TextView) findViewById(R.id.user_deparment_name);
        userPhoto = (ImageView) findViewById(R.id.user_photo);
        closeInfoPanel =  (RelativeLayout) findViewById(R.id.close_info_panel);
        fillFields();

        //Set the time to dismiss the dialog
        setOnShowListener(MinimumTimeBetweenAccessNoMetDialog.this);
    }

    private void setEvents(){
        closeInfoPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * getUser() and getMessage() are not defined in this class. The user fields are filled only
     * when getUser() returns a user, while the info message is set even when it returns null.
     */
    private void fillFields() {

        if (getUser() != null){
            userName.setText(getUser().getFirstName() + " " +getUser().getSecondName() + " "
                    + getUser().getFirstLastName() + " " + getUser().getSecondLastName());

            // The department line needs both a department and its name. Otherwise it shows the
            // Grade string passed through GGUtil with "Unknown Grade", and its visibility is left
            // as the layout sets it.
            if (getUser().getDepartment() != null &&  getUser().getDepartment().getDepartmentName() != null) {
                userDepartmentName.setVisibility(View.VISIBLE);
                userDepartmentName.setText(getUser().getDepartment().getDepartmentName());
            } else {
                userDepartmentName.setText(GGUtil.replaceWordWithMeaning(context.getString(R.string.Grade), "Unknown Grade", context));
            }

            userDocumentId.setText(getUser().getDocumentId());

            // Without a business, the business text keeps whatever the layout gave it.
            if(getUser().getBusiness() != null){
                userBusinessName.setText(getUser().getBusiness().getBusinessName());
            }

            setUserPhoto(getUser());
        }

        messageInfo.setText(getMessage());
    }

    private void setUserPhoto(User user) {
        // Glide loads the photo asynchronously. The avatar thumbnail is shown while it loads and
        // stays in place if loading fails.
        Glide.with(getContext())
                .load(user.getPhoto())
                .placeholder(R.drawable.user_avatar_thumnail)
                .error(R.drawable.user_avatar_thumnail)
                .into(userPhoto);
    }

    /**
     * Each call creates a new Timer for one task. The task cancels its own Timer after running so
     * the Timer does not stay alive. It checks isShowing() so that a dialog already closed through
     * the close panel is not dismissed again.
     */
    public void delayedUserINDialogDismiss (){
        final Timer timer = new Timer();
        TimerTask dismissTask   = new TimerTask() {
            @Override
            public void run() {
                if(MinimumTimeBetweenAccessNoMetDialog.this.isShowing()){
                    dismiss();
                }
                timer.cancel();
            }
        };

        timer.schedule(dismissTask, SLEEP_TIME);
    }

    /**
     * Fires on every show, so showing the dialog again starts a fresh one-second countdown.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        delayedUserINDialogDismiss();
    }
}
