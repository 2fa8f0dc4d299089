/*
 * Holds the five TextViews of one stop row, looked up once when the holder is built.
 * ExpandableAdapter then reads them through the getters on every bind, without searching the view
 * tree again.
 */
package braverix.reaxium_access_control.modules.schoolbus.expansion;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import braverix.reaxium_access_control.R;

public class StopViewHolder extends RecyclerView.ViewHolder {
    private TextView stopOrder;
    private TextView stopId;
    private TextView stopDescription;
    private TextView stopTime;
    private TextView student;

    /**
     * itemView must be inflated from a layout containing all five ids; findViewById returns null
     * for any id that is absent, and the adapter's setText calls would then fail.
     */
    public StopViewHolder(View itemView) {
        super(itemView);
        this.stopOrder = (TextView) itemView.findViewById(R.id.stopOrderTextView);
        this.stopId = (TextView) itemView.findViewById(R.id.stopIdTextView);
        this.stopDescription = (TextView) itemView.findViewById(R.id.stopDescriptionTextView);
        this.stopTime = (TextView) itemView.findViewById(R.id.stopTimeTextView);
        this.student = (TextView) itemView.findViewById(R.id.studentTextView);
    }

    public TextView getStopOrder() {
        return stopOrder;
    }

    public TextView getStopId() {
        return stopId;
    }

    public TextView getStopDescription() {
        return stopDescription;
    }

    public TextView getStopTime() {
        return stopTime;
    }

    /**
     * Field for the row's student text, filled from ExpandableModel.getStudentText.
     */
    public TextView getStudent() {
        return student;
    }
}
