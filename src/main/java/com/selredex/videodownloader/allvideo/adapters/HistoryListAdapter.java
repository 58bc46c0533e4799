/*
 * Lists Bookmark entries as rows that show each one's title and URL from the history_list_item
 * layout. The overridden notify, count and position methods only pass through to ArrayAdapter.
 */
package com.selredex.videodownloader.allvideo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selredex.videodownloader.allvideo.Bookmark;
import com.selredex.videodownloader.allvideo.R;

import java.util.ArrayList;

public class HistoryListAdapter extends ArrayAdapter<Bookmark> {
    private final Context context;
    private final ArrayList<Bookmark> values;

    public HistoryListAdapter(Context context, ArrayList<Bookmark> values) {
        // The resource id passed to ArrayAdapter is -1 because getView inflates its own row
        // layout.
        super(context, -1, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused.
        View rowView = inflater.inflate(R.layout.history_list_item, parent, false);

        TextView title = rowView.findViewById(R.id.title);
        TextView url = rowView.findViewById(R.id.url);

        title.setText(values.get(position).getTitle());
        url.setText(values.get(position).getUrl());

        return rowView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void setNotifyOnChange(boolean notifyOnChange) {
        super.setNotifyOnChange(notifyOnChange);
    }

    @Override
    public int getPosition(Bookmark item) {
        return super.getPosition(item);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }
}
