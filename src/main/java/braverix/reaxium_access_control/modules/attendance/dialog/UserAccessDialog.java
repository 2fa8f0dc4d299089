/*
 * Shows one person's access confirmation in a dialog, which closes by itself shortly after it
 * appears. onCreate inflates the layout, binds the views through ButterKnife, fills them from
 * getUser() and registers the dialog as its own show listener. onShow then starts a one-shot timer
 * that dismisses the dialog after SLEEP_TIME milliseconds.
 */
package braverix.reaxium_access_control.modules.attendance.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.dialog.T4SSDialog;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.User;

import java.util.Timer;
import java.util.TimerTask;

public class UserAccessDialog extends T4SSDialog implements DialogInterface.OnShowListener {

    /**
     * Delay in milliseconds between the dialog appearing and its automatic dismissal; 1000 keeps
     * it on screen for one second.
     */
    public static final Integer SLEEP_TIME = 1000;

    /**
     * Kept for the string lookup used when no department name is available.
     */
    private Context context;


    @BindView(R.id.userName)
    protected TextView userName;

    @BindView(R.id.userDocumentId)
    protected TextView userDocumentId;

    @BindView(R.id.userDepartment)
    protected TextView userDepartmentName;

    @BindView(R.id.user_photo)
    protected ImageView userPhoto;



    public UserAccessDialog(Context context){
        super(context);
        this.context = context;
    }

    public UserAccessDialog(Context context, int themeResId){
        super(context,themeResId);
        this.context = context;
    }

    protected UserAccessDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener){
        super(context,cancelable,cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_validation_dialog);

        // Binding must come before setViews, because fillFields writes straight into the bound
        // views.
        ButterKnife.bind(this);

        setViews();
        setEvents();
    }

    private void setEvents() {

    }

    private void setViews(){
        fillFields();
        // Registering here starts the countdown when the dialog becomes visible, not when it is
        // built.
        setOnShowListener(this);
    }

    private void fillFields(){
        // With no user, every field keeps its layout default and no photo is requested.
        if (getUser() != null){
            // The four name parts are joined with single spaces, in the order first, second, first
            // last, second last.
            userName.setText(getUser().getFirstName()+" "+getUser().getSecondName()+" "+getUser().getFirstLastName()+" "+getUser().getSecondLastName());
            userDocumentId.setText(getUser().getDocumentId());
            // Both the department and its name must be present; otherwise the label text comes
            // from GGUtil, built from the Grade string with Unknown Grade as the fallback.
            if (getUser().getDepartment() != null && getUser().getDepartment().getDepartmentName() != null){
                userDepartmentName.setVisibility(View.VISIBLE);
                userDepartmentName.setText(getUser().getDepartment().getDepartmentName());
            }else{
                userDepartmentName.setText(GGUtil.replaceWordWithMeaning(context.getString(R.string.Grade),"Unknown Grade",context));
            }
            setUserPhoto(getUser());
        }
    }

    private void setUserPhoto(User user) {

        // Glide loads the photo asynchronously, and the avatar thumbnail shows while it loads and
        // stays if the load fails.
        Glide.with(getContext())
                .load(user.getPhoto())
                .placeholder(R.drawable.user_avatar_thumnail)
                .error(R.drawable.user_avatar_thumnail)
                .into(userPhoto);

    }

    public void delayedUserOUTDialogDismiss(){
        // Each call creates its own Timer, so every showing gets a fresh countdown.
        final Timer sleepTimer = new Timer();
        TimerTask delayedDialogDismiss = new TimerTask() {
            @Override
            public void run() {
                // Cancelling the timer inside its only task lets the timer thread end once the
                // dismissal has run.
                sleepTimer.cancel();
                // Skips the dismiss if the dialog was already closed during the delay.
                if (isShowing()){
                    dismiss();
                }
            }
        };

        sleepTimer.schedule(delayedDialogDismiss,SLEEP_TIME);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        delayedUserOUTDialogDismiss();
    }
}
