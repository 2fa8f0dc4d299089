/*
 * Shows business rows in a list and records which ones the user ticks. Each bound row gets a
 * checkbox listener that adds the row's business to a shared selection list when checked and
 * removes it when unchecked. Callers read that list through getbusinessSelectedList. refreshList
 * swaps the backing list and redraws every row, but leaves the selection list as it was.
 */
package braverix.reaxium_access_control.modules.crixis_module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.model.Business;
import braverix.reaxium_access_control.modules.crixis_module.holder.BusinessHolder;

import java.util.ArrayList;
import java.util.List;

public class CrisisBusinessAdapter extends RecyclerView.Adapter<BusinessHolder>{

    private Context context;
    /**
     * Starts empty, so getItemCount returns 0 when the constructor is given null.
     */
    private List<Business> businesses = new ArrayList<>();
    private List<Business> businessSelectedList = new ArrayList<>();

    public CrisisBusinessAdapter(Context context, List<Business> businesses) {
        this.context = context;
        if(businesses != null){
            this.businesses = businesses;
        }
    }

    @Override
    public BusinessHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.crisis_business_item, parent, false);

        return new BusinessHolder(view);
    }

    @Override
    public void onBindViewHolder(BusinessHolder holder, int position) {
        final Business business = businesses.get(position);

        if(business != null){
            holder.setDetails(business);
        }

        // The listener captures the business for this position at bind time, so a recycled holder
        // reports the business it shows now. remove drops the first element equal to that
        // business.
        holder.isBusinessSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    businessSelectedList.add(business);
                }else{
                    businessSelectedList.remove(business);
                }
            }
        });

    }

    @Override
    public int getItemCount() {

        return businesses.size();
    }

    public void refreshList(List<Business> businesList) {
        this.businesses = businesList;
        notifyDataSetChanged();
    }

    /**
     * Returns the field itself rather than a copy, so later checks and unchecks show up in the
     * list the caller holds.
     */
    public List<Business> getbusinessSelectedList(){
        return businessSelectedList;
    }
}
