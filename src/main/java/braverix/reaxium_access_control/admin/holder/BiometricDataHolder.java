/*
 * Holds the three views of one biometric list row, looked up once by id from the row layout so a
 * RecyclerView adapter can fill them without searching again.
 */
package braverix.reaxium_access_control.admin.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import braverix.reaxium_access_control.R;

public class BiometricDataHolder extends RecyclerView.ViewHolder {
    public LinearLayout allContainer;
    public TextView biometricData;
    public TextView userId;

    public BiometricDataHolder(View itemView) {
        super(itemView);
        allContainer = (LinearLayout) itemView.findViewById(R.id.allContainer);
        biometricData = (TextView) itemView.findViewById(R.id.biometricInfo);
        userId = (TextView) itemView.findViewById(R.id.userId);

    }
}
