package braverix.reaxium_access_control.modules.inspection.dialog;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of an AutoCompleteTextView whose suggestions are the values that contain the
 * typed text anywhere, ignoring case; "12" offers both "120" and "A12". An empty text offers every
 * value.
 */
public class CustomArrayAdapter extends ArrayAdapter<String> {

    private final List<String> allValues;
    private final Filter containsFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<String> suggestions = new ArrayList<>();
            String typedText = constraint != null ? constraint.toString().toLowerCase() : "";

            for (String value : allValues) {
                if (value != null && value.toLowerCase().contains(typedText)) {
                    suggestions.add(value);
                }
            }

            FilterResults results = new FilterResults();
            results.values = suggestions;
            results.count = suggestions.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            clear();
            if (results != null && results.values != null) {
                addAll((List<String>) results.values);
            }
            notifyDataSetChanged();
        }
    };

    public CustomArrayAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<String> values) {
        // The adapter shows its own copy, so filtering never changes the caller's list.
        super(context, resource, textViewResourceId, new ArrayList<>(values));
        this.allValues = new ArrayList<>(values);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return containsFilter;
    }
}
