/*
 * Shows a user's name, document id, department, business and photo together with a message, and
 * closes itself shortly after it appears. onCreate binds the views and fills them from getUser()
 * and getMessage(), so both must be set before the dialog is first created. The dialog registers
 * itself as its own show listener, and each onShow starts a timer that dismisses it after
 * SLEEP_TIME. The close panel dismisses it earlier.
 */
package braverix.reaxium_access_control.modules.schoolbus.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.dialog.SiblingDialog;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.MySingletonUtil;
import braverix.reaxium_access_control.model.User;

import java.util.Timer;
import java.util.TimerTask;

public class UserNotInThisRouteFoundDialog extends SiblingDialog implements DialogInterface.OnShowListener {

  /**
   * Delay before the automatic dismiss, in milliseconds as java.util.Timer expects, so the dialog
   * stays up for one second.
   */
  public static final Integer SLEEP_TIME = 1000;

  private ImageLoader mImageLoader;

  private TextView userName;

  private TextView userDocumentId;

  private TextView userDepartmentName;

  private TextView userBusinessName;

  private TextView messageInfo;

  private ImageView userPhoto;

  private ProgressBar userPhotoLoader;

  private RelativeLayout closeInfoPanel;

  private Context context;

  public UserNotInThisRouteFoundDialog(Context context) {
    super(context);
    this.context = context;
  }

  public UserNotInThisRouteFoundDialog(Context context, int themeResId) {
    super(context, themeResId);
    this.context = context;
  }

  protected UserNotInThisRouteFoundDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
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
    userName = (TextView) this.findViewById(R.id.username_input);
    userDocumentId = (TextView) this.findViewById(R.id.user_document_id);
    userBusinessName = (TextView) this.findViewById(R.id.user_business_name);
    userPhotoLoader = (ProgressBar) this.findViewById(R.id.user_image_loader);
    messageInfo = (TextView) this.findViewById(R.id.info_message_text);
    userDepartmentName = (TextView) this.findViewById(R.id.user_deparment_name);
    userPhoto = (ImageView) this.findViewById(R.id.user_photo);
    // Tints the indeterminate spinner with the app's primary color.
    userPhotoLoader.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimary),
            PorterDuff.Mode.SRC_ATOP);
    mImageLoader = MySingletonUtil.getInstance(context).getImageLoader();
    closeInfoPanel = (RelativeLayout) this.findViewById(R.id.close_info_panel);
    fillFields();
    // Registering the dialog itself replaces any show listener set on it earlier, so the automatic
    // dismiss always starts on show.
    setOnShowListener(this);
  }

  private void setEvents() {
    closeInfoPanel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
  }

  private void fillFields() {

    // Without a user only the message is shown, and the photo spinner is removed.
    if (getUser() != null) {
      userName.setText(getUser().getFirstName() + " " + getUser().getSecondName() + " "
              + getUser().getFirstLastName() + " " + getUser().getSecondLastName());

      if (getUser().getDepartment() != null && getUser().getDepartment().getDepartmentName() != null) {
        userDepartmentName.setVisibility(View.VISIBLE);
        userDepartmentName.setText(getUser().getDepartment().getDepartmentName());
      } else {
        // A missing department, or one without a name, gets placeholder text built from the Grade
        // string resource.
        userDepartmentName.setText(GGUtil
                .replaceWordWithMeaning(context.getString(R.string.Grade), "Unknown Grade", context));
      }

      userDocumentId.setText(getUser().getDocumentId());

      if (getUser().getBusiness() != null) {
        userBusinessName.setText(getUser().getBusiness().getBusinessName());
      }

      setUserPhoto(getUser());
    } else {
      userPhotoLoader.setVisibility(View.GONE);
    }
    messageInfo.setText(getMessage());
  }

  /**
   * Starts from the large placeholder icon with the spinner visible. The spinner is hidden once a
   * non-null bitmap arrives or the request fails, and made INVISIBLE when there is no photo
   * address.
   */
  private void setUserPhoto(User user) {
    userPhoto.setImageResource(R.drawable.user_icon_large);
    userPhotoLoader.setVisibility(View.VISIBLE);
    if (user.getPhoto() != null && !"".equals(user.getPhoto())) {
      mImageLoader.get(user.getPhoto(), new ImageLoader.ImageListener() {
        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
          Bitmap bitmap = response.getBitmap();
          if (bitmap != null) {
            userPhotoLoader.setVisibility(View.GONE);
            userPhoto.setImageBitmap(bitmap);
          }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
          userPhotoLoader.setVisibility(View.GONE);
        }
      });
    } else {
      userPhotoLoader.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * The task runs on the Timer's own thread. It cancels the timer first so that thread ends, then
   * dismisses only if the dialog is still showing, because the user may already have closed it.
   * Dialog.dismiss can be called from a thread other than the dialog's own.
   */
  public void delayedUserINDialogDismiss() {
    final Timer dismissTimer = new Timer();
    TimerTask task = new TimerTask() {
      public void run() {
        dismissTimer.cancel();
        if (isShowing()) {
          dismiss();
        }
      }
    };
    dismissTimer.schedule(task, SLEEP_TIME);
  }

  /**
   * Each time the dialog is shown, a new one-second timer is started.
   */
  @Override
  public void onShow(DialogInterface dialog) {
    delayedUserINDialogDismiss();
  }
}
