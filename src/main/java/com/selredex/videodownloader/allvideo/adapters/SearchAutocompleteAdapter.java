/*
 * Feeds a suggestion dropdown from two local tables. Typing runs performFiltering on the filter's
 * worker thread, which queries the database and returns up to ten title and URL pairs.
 * publishResults then swaps them into suggestions on the UI thread and redraws the rows. getView
 * binds each pair to a row. A chosen row is turned back into text through getItem and
 * convertResultToString, so the field receives the URL.
 */
package com.selredex.videodownloader.allvideo.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.selredex.videodownloader.allvideo.PlacesDbHelper;
import com.selredex.videodownloader.allvideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Address-bar suggestions: history and bookmark pages whose title or URL contains the typed text.
 * A row's item is its URL; the arrow on a row hands that URL to the callback to fill the bar.
 */
public class SearchAutocompleteAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private final OnSearchCommitListener commitListener;
    /**
     * Each entry is a two-element array, title first and URL second. The list is replaced whole by
     * publishResults and never edited in place, so getCount and getView always read one consistent
     * snapshot.
     */
    private List<String[]> suggestions = new ArrayList<>();

    public interface OnSearchCommitListener {
        void onSearchCommit(String text);
    }

    public SearchAutocompleteAdapter(Context context, OnSearchCommitListener commitListener) {
        this.context = context;
        this.commitListener = commitListener;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the URL, not the title, so picking a row puts its URL in the text field.
        return suggestions.get(position)[1];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused. The texts and the click listener are set again on every bind,
        // so a reused row never reports an earlier URL.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_suggestion, parent, false);
        String[] suggestion = suggestions.get(position);
        ((TextView) view.findViewById(R.id.title)).setText(suggestion[0]);
        ((TextView) view.findViewById(R.id.url)).setText(suggestion[1]);
        view.findViewById(R.id.insert).setOnClickListener(v -> commitListener.onSearchCommit(suggestion[1]));
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<String[]> found = new ArrayList<>();
                // A null or empty query skips the database and returns an empty list, which clears
                // the dropdown.
                if (constraint != null && constraint.length() > 0) {
                    // The typed text is wrapped in % and passed as a bound LIKE argument, so
                    // "tube" matches anywhere in a title or URL. A % or _ typed by the user still
                    // acts as a wildcard.
                    String like = "%" + constraint + "%";
                    // UNION drops pairs found with the same title and URL in both tables. LIMIT 10
                    // applies to the combined result, not to each table. The database and the
                    // cursor close when the block ends, also on an exception, which only leaves
                    // the list as far as it got.
                    try (SQLiteDatabase db = new PlacesDbHelper(context).getReadableDatabase();
                         Cursor cursor = db.rawQuery("SELECT title, url FROM history WHERE title LIKE ? OR url LIKE ?"
                                 + " UNION SELECT title, url FROM bookmarks WHERE title LIKE ? OR url LIKE ? LIMIT 10",
                                 new String[]{like, like, like, like})) {
                        while (cursor.moveToNext()) {
                            found.add(new String[]{cursor.getString(0), cursor.getString(1)});
                        }
                    } catch (Exception ignored) {
                    }
                }
                // The count mirrors the list size, so zero matches still publish an empty list.
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread and adopts the list built by performFiltering as it is.
                suggestions = (List<String[]>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The values reaching this method are the URL strings from getItem, so the cast
                // holds.
                return (String) resultValue;
            }
        };
    }
}
