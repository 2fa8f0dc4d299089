/*
 * Shows a list of route stops in a RecyclerView, one row per ExpandableModel, with row backgrounds
 * alternating by position. onCreateViewHolder inflates stop_item_layout into a StopViewHolder, and
 * onBindViewHolder copies the model's order, id, description, time and student text into the
 * holder's cached TextViews.
 */
package braverix.reaxium_access_control.modules.schoolbus.expansion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import braverix.reaxium_access_control.R;

import java.util.ArrayList;

public class ExpandableAdapter extends RecyclerView.Adapter<StopViewHolder> {

    private final Context context;
    private final ArrayList<ExpandableModel> models;
    /**
     * Position-aligned with models; a row is filled only when this list also has an entry at that
     * index.
     */
    private final ArrayList<Pair<Integer, Integer>> colors;

    public ExpandableAdapter(Context context, ArrayList<ExpandableModel> models, ArrayList<Pair<Integer, Integer>> colors) {
        this.context = context;
        this.models = models;
        this.colors = colors;
    }

    @Override
    public StopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.stop_item_layout, parent, false);
        return new StopViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StopViewHolder holder, int position) {
        // Positions outside either list leave the holder as it was, so models and colors must be
        // the same length for every row to be filled.
        if (position >= 0 && position < models.size() && position < colors.size()) {
            ExpandableModel model = models.get(position);
            TextView stopOrder = holder.getStopOrder();
            TextView stopId = holder.getStopId();
            TextView stopDescription = holder.getStopDescription();
            TextView stopTime = holder.getStopTime();
            TextView student = holder.getStudent();
            Pair<Integer, Integer> pair = colors.get(position);
            stopOrder.setText(model.getStopOrder());
            stopId.setText(model.getStopId());
            String descriptionText = model.getStopDescription();
            // Long descriptions are broken onto a second line after 36 characters
            if (descriptionText.length() > 36) {
                // Inserts exactly one break. For example, a 50-character description shows
                // characters 0–35, a newline, then the remaining 14, however long that tail is.
                stopDescription.setText(descriptionText.substring(0, 36) + "\n" + descriptionText.substring(36));
            } else {
                stopDescription.setText(descriptionText);
            }
            stopTime.setText(model.getStopTime());
            student.setText(model.getStudentText());
            // Odd positions get the white98 background and even positions get grey_200, which
            // gives striped rows.
            if (getItemViewType(position) == 1) {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white98));
            } else {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_200));
            }
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes from models alone, so extra colors entries are ignored.
        return models.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for even positions and 1 for odd ones. For example, position 3 gives 1, and
        // the binder reads that value to pick the background.
        return (position % 2 == 0) ? 0 : 1;
    }

}
