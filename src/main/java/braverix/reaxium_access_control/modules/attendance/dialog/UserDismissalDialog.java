/*
 * Shows a person's dismissal confirmation and closes it about a second after it appears. onCreate
 * inflates the dismissal layout, binds the views with ButterKnife and fills them from getUser().
 * The photo loads through Volley's ImageLoader while a progress bar shows. Because the dialog is
 * registered as its own show listener, onShow starts a one-shot timer that dismisses it.
 */
package braverix.reaxium_access_control.modules.attendance.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.dialog.T4SSDialog;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.MySingletonUtil;
import braverix.reaxium_access_control.model.User;

import java.util.Timer;
import java.util.TimerTask;

public class UserDismissalDialog extends T4SSDialog implements DialogInterface.OnShowListener {

    /**
     * Milliseconds the dialog stays up after it shows; 1000 is one second.
     */
    public static final Integer SLEEP_TIME = 1000;

    private Context context;


    @BindView(R.id.userName)
    protected TextView userName;

    @BindView(R.id.userDocumentId)
    protected TextView userDocumentId;

    @BindView(R.id.userDepartment)
    protected TextView userDepartmentName;

    @BindView(R.id.user_photo)
    protected ImageView userPhoto;

    @BindView(R.id.user_image_loader)
    protected ProgressBar userPhotoLoader;

    /**
     * Set in setViews before fillFields, which relies on it through setUserPhoto.
     */
    private ImageLoader mImageLoader;



    public UserDismissalDialog(Context context){
        super(context);
        this.context = context;
    }

    public UserDismissalDialog(Context context, int themeResId){
        super(context,themeResId);
        this.context = context;
    }

    protected UserDismissalDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener){
        super(context,cancelable,cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_validation_dismissal_dialog);

        ButterKnife.bind(this);

        setViews();
        setEvents();
    }

    private void setEvents() {

    }

    private void setViews(){
        // Fetched before fillFields because setUserPhoto issues its request right away.
        mImageLoader = MySingletonUtil.getInstance(context).getImageLoader();
        fillFields();
        setOnShowListener(this);
    }

    private void fillFields(){
        if (getUser() != null){
            // The four name parts are joined with single spaces, in the order first, second, first
            // last, second last.
            userName.setText(getUser().getFirstName()+" "+getUser().getSecondName()+" "+getUser().getFirstLastName()+" "+getUser().getSecondLastName());
            userDocumentId.setText(getUser().getDocumentId());
            if (getUser().getDepartment() != null && getUser().getDepartment().getDepartmentName() != null){
                userDepartmentName.setVisibility(View.VISIBLE);
                userDepartmentName.setText(getUser().getDepartment().getDepartmentName());
            }else{
                // When the department name is missing, the label falls back to text that GGUtil
                // builds from the Grade string and Unknown Grade.
                userDepartmentName.setText(GGUtil.replaceWordWithMeaning(context.getString(R.string.Grade),"Unknown Grade",context));
            }
            setUserPhoto(getUser());
        }else{
            // No user means no photo request, so the spinner is removed entirely.
            userPhotoLoader.setVisibility(View.GONE);
        }
    }

    private void setUserPhoto(User user) {

        // Starts from the large icon with the spinner visible, so no earlier image shows while
        // loading.
        userPhoto.setImageResource(R.drawable.user_icon_large);
        userPhotoLoader.setVisibility(View.VISIBLE);

        if (user.getPhoto() != null && !"".equals(user.getPhoto())) {
            mImageLoader.get(user.getPhoto(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {

                    Bitmap bitmap = response.getBitmap();
                    // A null bitmap, such as Volley's immediate callback on a cache miss, leaves
                    // the spinner up until the real image or an error arrives.
                    if (bitmap != null){
                        userPhotoLoader.setVisibility(View.GONE);
                        userPhoto.setImageBitmap(bitmap);
                    }
                }
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the icon stays and only the spinner goes.
                    userPhotoLoader.setVisibility(View.GONE);
                }
            });
        }else{
            // Without a photo path the spinner is hidden but keeps its space, unlike the no-user
            // case, which uses GONE.
            userPhotoLoader.setVisibility(View.INVISIBLE);
        }

    }

    public void delayedUserOUTDialogDismiss(){
        // Each call creates a new Timer, so every showing gets its own countdown.
        final Timer sleepTimer = new Timer();
        TimerTask delayedDialogDismiss = new TimerTask() {
            @Override
            public void run() {
                // Cancelling from within the single task lets the timer thread finish, and the
                // isShowing check skips a dialog that is already closed.
                sleepTimer.cancel();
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
