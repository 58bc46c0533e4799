/*
 * Binds a list of strings into RecyclerView rows inflated from item_list_sheet. The row whose text
 * equals selectedItem gets a set colour, and every other row is black. A tap goes to
 * RecyclerCallBack with the string and its position at that moment. The adapter never changes
 * selectedItem or the list itself.
 */
package com.selredex.videodownloader.allvideo.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selredex.videodownloader.allvideo.R;

import java.util.ArrayList;

/**
 * The rows of the list sheet; the selected item is highlighted and a tap reports the row.
 */
public class VideoQualityListAdapter extends RecyclerView.Adapter<VideoQualityListAdapter.ViewHolder> {
    private Context context;
    /**
     * Held by reference, so changes to the caller's list show here after the matching notify call.
     */
    private ArrayList<String> list;
    private String selectedItem;
    private RecyclerCallBack callBack;

    public VideoQualityListAdapter(Context context, ArrayList<String> list, String selectedItem, RecyclerCallBack callBack) {
        this.context = context;
        this.list = list;
        this.selectedItem = selectedItem;
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_list_sheet, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String item = list.get(position);
        holder.textView.setText(item);
        // Compared with equals, so every row whose text matches is coloured. A null selectedItem
        // colours none.
        holder.textView.setTextColor(item.equals(selectedItem) ? Color.parseColor("#D10505") : Color.BLACK);
        // getAdapterPosition is read at tap time, so it follows later moves. It is NO_POSITION
        // (-1) if the row left the adapter before the tap.
        holder.itemView.setOnClickListener(v -> callBack.onItemClicked(item, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.title);
        }
    }

    public interface RecyclerCallBack {
        void onItemClicked(String data, int position);
    }
}
