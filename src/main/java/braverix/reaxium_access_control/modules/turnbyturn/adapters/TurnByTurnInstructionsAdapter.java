/*
 * Feeds a RecyclerView with a list of direction strings followed by one extra footer row, so the
 * item count is always the list size plus one. getItemViewType gives the footer type to the index
 * equal to the list size and alternates two row layouts by even or odd position for the others.
 * onBindViewHolder uses the same boundary: direction rows get their text, and the footer shows a
 * refresh button that asks the callback for more directions until the adapter is told the last
 * record was reached. refreshData swaps the list and redraws everything.
 */
package braverix.reaxium_access_control.modules.turnbyturn.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.schoolbus.holder.TurnByTurnDirectionHolder;
import braverix.reaxium_access_control.modules.seating_chart.callbacks.OnTurnByTurnCallback;

import java.util.ArrayList;
import java.util.List;

public class TurnByTurnInstructionsAdapter extends RecyclerView.Adapter<TurnByTurnDirectionHolder> {


    private List<String> workingList;
    private Context context;
    private OnTurnByTurnCallback onTurnByTurnCallback;
    /**
     * When true, the footer hides its refresh button; only the two-argument refreshData changes
     * it.
     */
    private boolean isLastRecord = false;

    /**
     * Kept distinct from EVEN (0) and ODD (1) so onCreateViewHolder can pick the footer layout by
     * type alone.
     */
    private static final int FOOTER_VIEW          = 2;

    public static final int ODD  = 1;
    public static final int EVEN = 0;

    public TurnByTurnInstructionsAdapter(Context context, List<String> workingList, final OnTurnByTurnCallback onTurnByTurnCallback) {

        this.workingList = workingList;

        // A null list becomes an empty one, so size calls work and the footer is then the only row
        // (count 1).
        if( workingList == null ){

            this.workingList = new ArrayList<>();

        }

        this.context     = context;
        this.onTurnByTurnCallback = onTurnByTurnCallback;

    }

    @Override
    public TurnByTurnDirectionHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {


        View view;

        switch (viewType){

            case EVEN:

                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.turn_by_turn_direction_item, viewGroup, false);
                break;

            case ODD:

                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.turn_by_turn_direction_item_odd, viewGroup, false);
                break;

            case FOOTER_VIEW:

                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.turn_by_turn_footer, viewGroup, false);
                break;

            // Any unexpected view type falls back to the even-row layout.
            default:

                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.turn_by_turn_direction_item, viewGroup, false);
                break;
        }



        return new TurnByTurnDirectionHolder(view);

    }

    @Override
    public void onBindViewHolder(TurnByTurnDirectionHolder holder, final int position) {

        // Indexes below the list size are directions; the single index equal to the size is the
        // footer.
        if (position < workingList.size()) {

            String s = workingList.get(position);

            holder.directionText.setText(s);

        } else {

            if (!this.isLastRecord) {

                holder.refreshButton.setVisibility(View.VISIBLE);
                // The listener is attached on every footer bind; the callback is expected to fetch
                // more directions and call refreshData.
                holder.refreshButton.setOnClickListener((v) -> {

                    this.onTurnByTurnCallback.onMoreTurnByTurnRequested();

                });

            } else {

                holder.refreshButton.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Keeps the previous isLastRecord value, so a footer that was hidden stays hidden.
     */
    public void refreshData( List<String> workingList ){

        this.workingList = workingList;
        this.notifyDataSetChanged();

    }

    public void refreshData( List<String> workingList, boolean isLastRecord ){

        this.workingList    = workingList;
        this.isLastRecord   = isLastRecord;

        this.notifyDataSetChanged();

    }

    @Override
    public int getItemViewType(int position) {

        if( position == workingList.size() ){

            return FOOTER_VIEW;

        }

        // Example with three directions: positions 0 and 2 give EVEN, 1 gives ODD, and position 3
        // has already returned FOOTER_VIEW.
        return position % 2 == 0?EVEN:ODD;
    }

    @Override
    public int getItemCount() {
        return this.workingList.size() + 1;   // extra footer item holding the refresh button
    }
}
