/*
 * Supplies crisis status choices to a dropdown or autocomplete field, drawing each row as a plain
 * TextView with the status name. The filter matches names case-insensitively as substrings of the
 * typed text, and an empty text matches every status. Matches replace both the adapter's shown
 * items and the suggestions list that getCustomView reads by position. refreshDataSet swaps in a
 * new full list and clears the suggestions, so rows fall back to objects.
 */
package braverix.reaxium_access_control.modules.crixis_module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisStatus;

import java.util.ArrayList;
import java.util.List;

public class CrisisStatusListAdapter extends ArrayAdapter<CrisisStatus>
{
    private Context context;
    private LayoutInflater inflater;

    /**
     * The full set to filter from; the constructor copies it because clear() in publishResults
     * empties the list handed to the ArrayAdapter superclass.
     */
    private List<CrisisStatus> objects;
    private List<CrisisStatus> suggestions;
    /**
     * Scratch holder for the status of the row being drawn; it has no meaning between calls.
     */
    private CrisisStatus currentStatus;

    public CrisisStatusListAdapter(Context context, int textViewResourceId, List<CrisisStatus> objects)
    {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.objects = new ArrayList<CrisisStatus>(objects);
        this.suggestions = new ArrayList<CrisisStatus>();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return getCustomView(position, convertView, parent);
    }

    /**
     * A new row is inflated on every call and convertView is never reused; the layout's root must
     * be a TextView because of the cast below.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent)
    {
        TextView statusNameView;
        View row = this.inflater.inflate(R.layout.crisis_destination_item, parent, false);

        // Prefer the filtered suggestions while a filter is active
        if(!suggestions.isEmpty() && position < suggestions.size())
        {
            this.currentStatus = this.suggestions.get(position);
        }
        else
        {
            // Also reached when suggestions is shorter than position, so the row is read from the
            // full list at that index.
            this.currentStatus = this.objects.get(position);
        }
        statusNameView   = (TextView) row;
        statusNameView.setText(this.currentStatus.getCrisisStatusName());

        return row;
    }

    @Override
    public Filter getFilter()
    {
        return this.crisisStatusFilter;
    }

    private Filter crisisStatusFilter = new Filter() {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((CrisisStatus) resultValue).getCrisisStatusName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults;
            if (constraint != null) {
                List<CrisisStatus> matches = new ArrayList<CrisisStatus>();

                for (CrisisStatus status : objects) {
                    // With names such as Ready and Reunified, typing re keeps both, because both
                    // sides are lowercased before the contains check.
                    if (("".equals(constraint.toString()) || status.getCrisisStatusName().toLowerCase().contains(constraint.toString().toLowerCase()))) {
                        matches.add(status);
                    }
                }

                filterResults = new Filter.FilterResults();
                // The results carry a new list, which publishResults hands to suggestions on the
                // UI thread for getCustomView to read by position.
                filterResults.values = matches;
                filterResults.count = matches.size();
            } else {
                // A null constraint yields empty results with count 0, so publishResults leaves
                // everything as it was.
                filterResults = new Filter.FilterResults();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<CrisisStatus> filterList = (ArrayList<CrisisStatus>) results.values;

            // When nothing matches, the adapter and suggestions keep the previous results, so the
            // dropdown goes on showing the last non-empty match.
            if (results.count > 0) {
                suggestions = filterList;
                clear();
                addAll(filterList);
                notifyDataSetChanged();
            }
        }
    };

    /**
     * The given list is kept without a copy, and the cleared suggestions make getCustomView read
     * from it again.
     */
    public void refreshDataSet(List<CrisisStatus> list)
    {
        this.clear();
        this.objects = list;
        this.suggestions =  new ArrayList<CrisisStatus>();
        this.addAll(list);
        this.notifyDataSetChanged();
    }
}
