/*
 * Shows crisis events in a list and forwards taps to a listener by position. Each row is filled by
 * the holder's setDetails when its item is not null. Each tap reports the bound position and then
 * redraws all rows. refreshList swaps the backing list for the one passed in.
 */
package braverix.reaxium_access_control.modules.crixis_module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.admin.listeners.OnUserClickListener;
import braverix.reaxium_access_control.modules.crixis_module.holder.CrisisHolder;
import braverix.reaxium_access_control.modules.crixis_module.model.Crisis;

import java.util.List;

public class CrisisEventsAdapter extends RecyclerView.Adapter<CrisisHolder>{

    private Context context;
    private List<Crisis> crisis;
    private OnUserClickListener onUserClickListener;

    public CrisisEventsAdapter(Context context, OnUserClickListener onUserClickListener, List<Crisis> crisis) {
        this.context = context;
        // A null argument leaves the field null, which getItemCount treats as zero rows.
        this.crisis = crisis == null ? this.crisis:crisis;
        this.onUserClickListener = onUserClickListener;
    }

    @Override
    public CrisisHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.crisis_event_item, parent, false);

        return new CrisisHolder(view);

    }

    @Override
    public void onBindViewHolder(CrisisHolder holder, final int actualPosition) {

        final Crisis crisis = this.crisis.get(actualPosition);

        if(crisis != null){
            holder.setDetails(crisis);
        }

        holder.crisisItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time. The adapter keeps no selection of
                // its own, so the redraw only runs binding again.
                onUserClickListener.onUserClicked(actualPosition);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Covers a null list coming from the constructor or from refreshList.
        return crisis != null ? crisis.size():0;
    }

    public void refreshList(List<Crisis> crisisList) {
        this.crisis = crisisList;
        notifyDataSetChanged();
    }
}
