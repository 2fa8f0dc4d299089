/*
 * Shows a user's name, document id, current stop, department, business and photo in a dialog that
 * closes itself one second after it appears. onCreate inflates the layout, then setViews looks up
 * the views, fills them from the user and bus screen holder inherited from SiblingDialog, and
 * registers the dialog as its own show listener. When the dialog is shown, onShow starts a
 * one-shot Timer that dismisses it after SLEEP_TIME milliseconds. Tapping the close panel
 * dismisses it at once.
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

public class UserOUTFoundDialog extends SiblingDialog implements DialogInterface.OnShowListener{

    /**
     * Delay in milliseconds between the dialog appearing and its automatic dismissal.
     */
    public  static final Integer SLEEP_TIME = 1000;

    private TextView userName;
    private TextView userDocumentId;
    private TextView stopNumber;
    private TextView userBusinessName;
    private TextView userDepartmentName;
    private ImageView userPhoto;
    private RelativeLayout closeContainer;
    /**
     * Kept for the resource string lookup in fillFields.
     */
    private Context context;

    public UserOUTFoundDialog(Context context) {
        super(context);
        this.context = context;
    }

    public UserOUTFoundDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected UserOUTFoundDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setViews, because findViewById only finds views in the
        // inflated content.
        setContentView(R.layout.user_out_found_dialog);
        setViews();
        setEvents();
    }

    private void setViews() {
        userName = (TextView) findViewById(R.id.username_input);
        userDocumentId = (TextView) findViewById(R.id.user_document_id);
        userBusinessName = (TextView) findViewById(R.id.user_business_name);
        userPhoto = (ImageView) findViewById(R.id.user_photo);
        userDepartmentName = (TextView) findViewById(R.id.user_deparment_name);
        stopNumber = (TextView) findViewById(R.id.stop_number);
        closeContainer = (RelativeLayout) findViewById(R.id.close_info_panel);

        // Fields are filled only here, during onCreate, so the user must already be set on the
        // dialog before it is first shown; later changes to the user do not reach the views.
        fillFields();
        // Because the listener is registered on the dialog itself, each show, including a re-show
        // of the same instance, schedules its own auto-dismiss timer.
        setOnShowListener(UserOUTFoundDialog.this);
    }

    private void setEvents() {

        closeContainer.setOnClickListener(v -> dismiss()); ;

    }

    private void fillFields() {

        // With no user, nothing is filled and the layout's default content stays on screen.
        if (getUser() != null ){

            // The four name parts are joined with single spaces in the order first, second, first
            // last, second last.
            userName.setText(getUser().getFirstName() + " " + getUser().getSecondName() + " " + getUser().getFirstLastName() + " " + getUser().getSecondLastName()  );
            userDocumentId.setText(getUser().getDocumentId());

            if (getBusScreenHolder() != null){
                // Shows the current stop number followed by its order, so stop number 12 with
                // order 3 reads "12, #3".
                stopNumber.setText(getBusScreenHolder().getActualStopByDistance().getStopNumber() + ", #" + getBusScreenHolder().getActualStopByDistance().getStopOrder());
            }

            if (getUser().getDepartment() != null && getUser().getDepartment().getDepartmentName() != null){
                userDepartmentName.setVisibility(View.VISIBLE);
                userDepartmentName.setText(getUser().getDepartment().getDepartmentName());
            }else{
                // With no department name, the text comes from the Grade string passed through
                // GGUtil.replaceWordWithMeaning with "Unknown Grade", and visibility stays as the
                // layout sets it.
                userDepartmentName.setText(GGUtil.replaceWordWithMeaning(context.getString(R.string.Grade),"Unknown Grade",context ));
            }


            if (getUser().getBusiness() != null){
                userBusinessName.setText(getUser().getBusiness().getBusinessName());
            }

            setUserPhoto( getUser() );
        }
    }

    private void setUserPhoto(User user) {
        // Glide loads the photo asynchronously into the image view and shows the avatar thumbnail
        // both while loading and if loading fails.
        Glide.with( getContext() )
                .load(user.getPhoto())
                .placeholder(R.drawable.user_avatar_thumnail)
                .error(R.drawable.user_avatar_thumnail)
                .into(userPhoto);
    }

    public void delayedUserOUTDialogDismiss(){
        // java.util.Timer runs the task on its own background thread, not on the UI thread.
        final Timer t = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    // The check skips dismissal when the dialog was already closed during the
                    // delay, for example through the close panel.
                    if (isShowing()) {
                        dismiss();
                    }
                } finally {
                    // Cancelling in finally ends the timer's thread after this single run, even if
                    // dismiss throws.
                    t.cancel();
                }
            }
        };
        t.schedule(task, SLEEP_TIME);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        delayedUserOUTDialogDismiss();
    }
}
