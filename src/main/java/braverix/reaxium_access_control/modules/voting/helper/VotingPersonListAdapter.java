/*
 * Feeds User records to a filterable dropdown and shows each one as first name plus first last
 * name. The adapter keeps its own copy of the full list in objects. Its filter searches that copy
 * by document id, first name or first last name, ignoring case, and on publish it puts the matches
 * in suggestions and swaps them into the displayed items. getCustomView reads suggestions by
 * position when it can and otherwise reads objects. refreshDataSet replaces both lists and the
 * displayed items.
 */
package braverix.reaxium_access_control.modules.voting.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.model.User;

import java.util.ArrayList;
import java.util.List;

public class VotingPersonListAdapter extends ArrayAdapter<User> {

    private Context context;
    private User currentUser;
    private LayoutInflater inflater;

    private List<User> objects;
    private List<User> suggestions;

    public VotingPersonListAdapter(Context context, int resource, List<User> objects) {
        super(context, resource, objects);
        this.context = context;
        // Copied so that the clear() and addAll() calls made while filtering change only the
        // adapter's item list, never the full list the filter searches.
        this.objects = new ArrayList<User>(objects);
        this.suggestions = new ArrayList<User>();
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and cnvtView is never reused; the cast below needs
        // the layout's root to be a TextView.
        View view = inflater.inflate(R.layout.crisis_destination_item, parent, false);

        // Example: after a filter publishes 2 matches, position 1 reads suggestions while position
        // 3 falls through to objects.
        if (!suggestions.isEmpty() && position < suggestions.size()) {
            this.currentUser = suggestions.get(position);
        } else {
            this.currentUser = objects.get(position);
        }


        final TextView txtDisplay = (TextView) view;

        txtDisplay.setText(currentUser.getFirstName() + " " + currentUser.getFirstLastName());

        return view;
    }

    @Override
    public Filter getFilter() {
        return votingPersonFilter;
    }

    private Filter votingPersonFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            User user = (User) (resultValue);
            // The two names are joined with no space, unlike the displayed text, so a picked user
            // fills the field with them run together.
            return user.getFirstName() + user.getFirstLastName();
        }

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                List<User> matches = new ArrayList<User>();
                for (User user : objects) {
                    // An empty constraint matches every user. Otherwise a user matches when the
                    // lowercased constraint appears in the document id, first last name or first
                    // name; "ana" matches a first name of "Mariana".
                    if (("".equals(constraint.toString()) || user.getDocumentId().toLowerCase().contains(constraint.toString().toLowerCase())) ||
                            user.getFirstLastName().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                            user.getFirstName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        matches.add(user);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = matches;
                filterResults.count = matches.size();

                return filterResults;
            } else {
                // A null constraint gives empty results with count 0, so publishResults leaves the
                // displayed items as they are.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence contraint, Filter.FilterResults results) {
            ArrayList<User> filteredList = (ArrayList<User>) results.values;
            if (filteredList != null) {
                suggestions = filteredList;
            }
            // With zero matches the old displayed items stay, though suggestions already holds the
            // empty match list.
            if (results.count > 0) {
                clear();
                addAll(filteredList);
                notifyDataSetChanged();
            }
        }
    };

    public void refreshDataSet(List<User> users) {
        clear();
        // Stored as given, and later filtering searches it; suggestions is reset so getCustomView
        // reads from objects by position.
        this.objects = users;
        this.suggestions = new ArrayList<User>();
        addAll(users);
        notifyDataSetChanged();
    }
}
