/*
 * Feeds destination names to a dropdown or autocomplete view and filters them by typed text. The
 * base ArrayAdapter holds its own copy of the items it shows. objects keeps the full set the
 * filter searches, and suggestions keeps the last non-empty list of matches. Filtering matches
 * case-insensitive substrings, and publishing replaces the shown items only when something
 * matched. refreshDataSet replaces the shown items and objects and empties suggestions.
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
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisDestination;

import java.util.ArrayList;
import java.util.List;

public class CrisisDestinationListAdapter extends ArrayAdapter<CrisisDestination> {
    private List<CrisisDestination> objects;
    private List<CrisisDestination> suggestions;
    private LayoutInflater inflater;
    private Context context;
    private CrisisDestination currentDestination;

    public CrisisDestinationListAdapter(Context context, int textViewResourceId, List<CrisisDestination> objects) {
        // The base adapter gets a new ArrayList, so its clear and addAll calls leave the caller's
        // list, kept in objects, unchanged.
        super(context, textViewResourceId, new ArrayList<>(objects));
        this.context = context;
        this.objects = objects;
        this.suggestions = new ArrayList<>();
        this.inflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);
    }

    /**
     * Inflates a new row on every call instead of reusing convertView, and casts the root to
     * TextView, so the layout's root must be a TextView. A suggestion is used when the position
     * falls inside the suggestions list; otherwise the full list is read at that position.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.crisis_destination_item, parent, false);

        if(!suggestions.isEmpty() && position < suggestions.size()){
            currentDestination = suggestions.get(position);
        }else{
            currentDestination = objects.get(position);
        }

        TextView txtViewDestinationName = (TextView) view;
        txtViewDestinationName.setText(currentDestination.getDestinationName());
        return view;
    }

    @Override
    public Filter getFilter() {
        return destinationFilter;
    }

    private Filter destinationFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // Puts the destination name into the text field after a pick, instead of the object's
            // toString.
            return ((CrisisDestination)(resultValue)).getDestinationName();
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                ArrayList<CrisisDestination> matches = new ArrayList<>();
                for (CrisisDestination destination : objects) {
                    // An empty constraint keeps every destination. Otherwise both sides are
                    // lowercased, so for example "caf" matches "Cafeteria".
                    if ("".equals(constraint.toString()) || destination.getDestinationName().toLowerCase().contains(constraint.toString().toLowerCase()) ) {
                        matches.add(destination);
                     }
             }
                FilterResults filterResults = new FilterResults();
                filterResults.values = matches;
                filterResults.count = matches.size();
                return filterResults;
            } else {
                // A null constraint gives a count of 0, so publishResults leaves the list
                // unchanged.
                return new FilterResults();
          }
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<CrisisDestination> filteredList =  (ArrayList<CrisisDestination>) results.values;
          // With zero matches the previous items stay on screen and suggestions is not replaced.
          if (results.count > 0) {
                suggestions = filteredList;
                clear();
              addAll(filteredList);
              notifyDataSetChanged();
         }
     }
 };

 public void refreshDataSet(List<CrisisDestination> destinations){
     clear();
     this.objects = destinations;
     this.suggestions = new ArrayList<>();
     addAll(destinations);
     notifyDataSetChanged();
  }

}
