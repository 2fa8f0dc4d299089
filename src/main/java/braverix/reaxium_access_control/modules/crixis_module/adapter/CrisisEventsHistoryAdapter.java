/*
 * Shows a read-only history of crisis events, one card per event, each filled by the holder's
 * setDetails; rows have no click handling. refreshList swaps the list and redraws.
 */
package braverix.reaxium_access_control.modules.crixis_module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.crixis_module.holder.CrisisEventsHolder;
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisEvent;

import java.util.List;

public class CrisisEventsHistoryAdapter extends RecyclerView.Adapter<CrisisEventsHolder>{

    private Context context;
    private List<CrisisEvent> events;

    public CrisisEventsHistoryAdapter(Context context, List<CrisisEvent> events) {
        this.context = context;
        // With null the field stays null and getItemCount reports zero rows, so binding is never
        // called.
        if(events != null){
            this.events = events;
        }
    }

    @Override
    public CrisisEventsHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.crisis_events_history_items_cardview, parent, false);

        return new CrisisEventsHolder(view);
    }

    @Override
    public void onBindViewHolder(CrisisEventsHolder holder, int position) {

        // For a null entry, setDetails is not called.
        final CrisisEvent event = events.get(position);

        if(event != null){
            holder.setDetails(event);
        }

    }

    @Override
    public int getItemCount() {

        return events == null ? 0 : events.size();
    }

    /**
     * Also accepts null, which getItemCount counts as zero rows.
     */
    public void refreshList(List<CrisisEvent> eventsList) {
        this.events = eventsList;
        notifyDataSetChanged();
    }

}
