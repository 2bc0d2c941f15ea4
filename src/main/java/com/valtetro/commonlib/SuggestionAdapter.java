/*
 * Adapter for an autocomplete list. Its Filter sends the typed text as the "param" value of the
 * ApiRequest, executes the request, parses the response into Options through FormManager and
 * publishes them as rows, each showing the Option's label. Android runs performFiltering on the
 * Filter's worker thread, and publishResults swaps the list and notifies the views on the UI
 * thread.
 */
package com.valtetro.commonlib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private List<Option> items = new ArrayList<>();
    public int position = 0;
    public ApiRequest session;

    public SuggestionAdapter(Context context) {
        this.context = context;
    }

    private List<Option> searchItems(Context context, String query) {
        List<Option> suggestions = new ArrayList<>();

        // Without a session, every query gives an empty list. The shared session's "param" entry
        // is overwritten on each query, and parsedResponse is read as soon as execute returns.
        if (this.session != null) {
            session.params.put("param", query);
            session.execute(true);
            if (session.parsedResponse.isSuccess()) {
                suggestions = FormManager.parseItems(session.parsedResponse.data);
            }
        }
        return suggestions;
    }

    public Option getItemAt(int position){
        return items.get(position);
    }

    public void setSession(ApiRequest session) {
        this.session = session;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Retrieve the autocomplete results.
                FilterResults filterResults = new FilterResults();

                // A null constraint leaves the count at 0, and publishResults treats that like a
                // search with no matches.
                if (constraint != null) {
                    List<Option> suggestions = searchItems(context,
                            constraint.toString());
                    // Assign the data to the FilterResults
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // When there are no results, the previous items are kept and only
                // notifyDataSetInvalidated is called, so getCount still reports the old size.
                if (results != null && results.count > 0) {
                    items = (List<Option>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay stable from one filter result to the next.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a row is inflated only when no convertView is passed in, and its text
        // is reset on every call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.autocomsuggrow, parent, false);
        }

        TextView content = (TextView) convertView.findViewById(R.id.text1);
        content.setText(getItemAt(position).getTitle());

        return convertView;
    }
}
