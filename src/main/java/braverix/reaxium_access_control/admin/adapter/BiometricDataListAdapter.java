/*
 * Shows a list of BiometricInfoData entries in a RecyclerView, one biometric_info_data row per
 * entry, with the biometric string and a "User ID: " label. A tap on a row's container passes that
 * row's entry to the OnItemSelected callback the caller supplied, and that callback decides what a
 * selection does.
 */
package braverix.reaxium_access_control.admin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.admin.holder.BiometricDataHolder;
import braverix.reaxium_access_control.admin.holder.BiometricInfoData;
import braverix.reaxium_access_control.listeners.OnItemSelected;

import java.util.List;

public class BiometricDataListAdapter extends RecyclerView.Adapter<BiometricDataHolder> {

    Context context;

    /**
     * The caller's list itself is kept, not a copy, so later changes to it show up once the
     * adapter is notified.
     */
    List<BiometricInfoData> biometricInfoDataList;
    /**
     * Scratch slot that every bind overwrites; it only ever holds the most recently bound entry.
     */
    BiometricInfoData biometricInfoData;

    OnItemSelected onItemSelected;

    public BiometricDataListAdapter(Context context, List<BiometricInfoData> biometricInfoDataList, OnItemSelected onItemSelected) {
        this.context = context;
        this.biometricInfoDataList = biometricInfoDataList;
        this.onItemSelected = onItemSelected;
    }

    @Override public BiometricDataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.biometric_info_data, null);
        return new BiometricDataHolder(itemLayoutView);
    }

    @Override public void onBindViewHolder(BiometricDataHolder holder, int position) {
        biometricInfoData = biometricInfoDataList.get(position);
        holder.biometricData.setText(biometricInfoData.getBiometricInfo());
        holder.userId.setText("User ID: " + biometricInfoData.getUserId());

        // the item bound to this row, not the last one bound
        final BiometricInfoData boundItem = biometricInfoData;
        holder.allContainer.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onItemSelected.onItemSelected(boundItem);
            }
        });
    }

    @Override public int getItemCount() {
        // The row count follows the list size, so an empty list shows no rows.
        return biometricInfoDataList.size();
    }

}
