/*
 * Holds one RecyclerView row for a turn-by-turn direction, looking up its text view and its
 * show-more container once when the holder is created so that binding code can reuse them.
 */
package braverix.reaxium_access_control.modules.schoolbus.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import braverix.reaxium_access_control.R;

public class TurnByTurnDirectionHolder extends RecyclerView.ViewHolder {

    public TextView directionText;
    public LinearLayout refreshButton;

    public TurnByTurnDirectionHolder(View itemView) {
        super(itemView);
        setViews(itemView);
    }

    /**
     * findViewById returns null for an id missing from the row layout, and the field then stays
     * null.
     */
    private void setViews(View view) {
        directionText = view.findViewById(R.id.direction_text);
        refreshButton = view.findViewById(R.id.show_more_turn);
    }
}
