/*
 * Base dialog that stores context objects set by callers: a user, bus screen holders, a message
 * and view details. The update and set methods only store references, and the getters hand them
 * back, though the multi-route holder has no getter. When view details are present, show turns the
 * window into a non-dimming, non-focusable panel with the navigation bar hidden. It also positions
 * and sizes that panel from the view details before showing.
 */
package braverix.reaxium_access_control.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.model.ViewDetails;
import braverix.reaxium_access_control.modules.schoolbus.holder.BusScreenHolder;
import braverix.reaxium_access_control.modules.schoolbus.holder.BusScreenMultiRouteHolder;

public class T4SSDialog extends Dialog {

    /**
     * Tag value taken from the shared global trace id.
     */
    protected String TAG = GGGlobalValues.TRACE_ID;
    private User user;

    private BusScreenHolder busScreenHolder;
    private BusScreenMultiRouteHolder busScreenMultiRouteHolder;
    private String message;
    private ViewDetails viewDetails;

    public T4SSDialog(Context context) {
        super(context);
    }

    public T4SSDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected T4SSDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void updateUserInfo(User user) {
        this.user = user;
    }

    public void updateBusScreenHolder(BusScreenHolder busScreenHolder) {
        this.busScreenHolder = busScreenHolder;
    }

    public void updateBusScreenMultiRouteHolder(BusScreenMultiRouteHolder busScreenMultiRouteHolder) {
        this.busScreenMultiRouteHolder = busScreenMultiRouteHolder;
    }

    public void addMessageInfo(String message) {
        this.message = message;
    }

    public ViewDetails getViewDetails() {
        return viewDetails;
    }

    public void setViewDetails(ViewDetails viewDetails) {
        this.viewDetails = viewDetails;
    }

    @Override
    public void show() {

        // Without view details, the dialog shows with its default window settings.
        if (getViewDetails() != null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // A non-focusable window does not take key input focus, and touches outside it pass to
            // the windows behind.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // The given coordinates are shifted by fixed amounts; for example, x 300 and y 200
            // place the window at 203 and 141.
            layoutParams.x = getViewDetails().getCoordinate_x() - 97;
            layoutParams.y =getViewDetails().getCoordinate_y()-59 ;
            layoutParams.height = getViewDetails().getHeight();
            // The width is one less than the given width, and the height is used as given.
            layoutParams.width = getViewDetails().getWidth()-1;

        }

        super.show();
    }

    public User getUser() {
        return user;
    }

    public BusScreenHolder getBusScreenHolder() {
        return busScreenHolder;
    }

    public String getMessage() {
        return message;
    }
}
