/*
 * Shows either the browsing history or the bookmarks stored in the places database as a list,
 * chosen by the "activity" extra of the launching intent, and lets the user open, edit, delete or
 * clear entries. onCreate reads the rows into the list field, which backs the adapter. The edit
 * and delete dialogs change that list and the matching SQL table together, so the screen and the
 * database stay in step. Tapping an entry either opens it in BrowserActivity or returns its URL to
 * the caller, depending on the "main" extra. A saved full-screen preference is applied to the
 * window on create and again on every resume.
 */
package com.selredex.videodownloader.allvideo.ActivityClasses;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.selredex.videodownloader.allvideo.Bookmark;
import com.selredex.videodownloader.allvideo.PlacesDbHelper;
import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.SharedPref;
import com.selredex.videodownloader.allvideo.adapters.HistoryListAdapter;
import com.selredex.videodownloader.allvideo.utils.MethodUtils;

import java.util.ArrayList;

public class HistoryActivity extends AppCompatActivity {
    LinearLayout smartBannerLayout;
    HistoryListAdapter adapter;
    SQLiteDatabase placesDb;
    ListView listView;
    Button deleteAllBtn;
    /**
     * Rows backing the adapter; every dialog that changes an entry also changes this list and then
     * calls notifyDataSetChanged so the view refreshes.
     */
    ArrayList<Bookmark> list = new ArrayList<>();
    /**
     * Holds the "activity" extra; the value "history" selects the history table throughout this
     * class, and any other value selects bookmarks.
     */
    String tag = "";
    /**
     * When true, a tapped entry is opened in a new BrowserActivity; when false, its URL is handed
     * back to the caller through setResult.
     */
    boolean isMain = false;
    SharedPref sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        showInterstitial();

        smartBannerLayout = findViewById(R.id.smartBannerView);

        AdView mAdView = new AdView(this);
        AdSize adxSize = new MethodUtils(this).getAdSize();
        mAdView.setAdSize(adxSize);

        smartBannerLayout.removeAllViews();
        smartBannerLayout.addView(mAdView);

        new MethodUtils(this).bindAdView(mAdView);

        new MethodUtils(this).checkInternetConnection();
        // A failure to open the database is swallowed and leaves placesDb null; the loading code
        // and both delete-all methods check for null before touching it.
        try {
            placesDb = new PlacesDbHelper(this).getWritableDatabase();
        } catch (SQLiteException ignore) {
        }
        deleteAllBtn = findViewById(R.id.clearAll);
        sharedPref = new SharedPref(this);
        listView = findViewById(R.id.listView);

        if (getIntent() != null) {
            this.tag = getIntent().getStringExtra("activity");
            isMain = getIntent().getBooleanExtra("main", false);
            if (tag.equals("history")) {
                deleteAllBtn.setText("Delete All History");
                try {

                    // Returning here ends onCreate early, so the adapter, the click listeners and
                    // the first full-screen update below are skipped when the database could not
                    // be opened.
                    if (placesDb == null)
                        return;

                    // History is listed newest first
                    Cursor cursor = placesDb.rawQuery("SELECT title, url, id as _id FROM history", null);
                    // Walks the cursor from its last row back to its first; with rows A, B, C in
                    // query order, the list becomes C, B, A.
                    for (int i = cursor.getCount() - 1; i >= 0; i--) {
                        cursor.moveToPosition(i);
                        String title = cursor.getString(cursor.getColumnIndex("title"));
                        String url = cursor.getString(cursor.getColumnIndex("url"));
                        // The id column is aliased to _id; the value kept on each Bookmark is the
                        // key that the later UPDATE and DELETE statements match on.
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        list.add(new Bookmark(url, title, id));
                    }
                    cursor.close();
                    setTitle("History");
                } catch (Exception ignored) {
                }

            } else {
                deleteAllBtn.setText("Delete All Bookmarks");
                try {
                    if (placesDb == null)
                        return;
                    Cursor cursor = placesDb.rawQuery("SELECT title, url, id as _id FROM bookmarks", null);
                    // Unlike history, bookmarks keep the order in which the query returns them.
                    for (int i = 0, size = cursor.getCount(); i < size; i++) {
                        cursor.moveToPosition(i);
                        String title = cursor.getString(cursor.getColumnIndex("title"));
                        String url = cursor.getString(cursor.getColumnIndex("url"));
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        list.add(new Bookmark(url, title, id));
                    }
                    cursor.close();
                    setTitle("Bookmarks");
                } catch (Exception ignored) {
                }
            }
        }
        // The adapter is built from list; later changes go through list followed by
        // notifyDataSetChanged.
        adapter = new HistoryListAdapter(this, list);
        listView.setAdapter(adapter);

        deleteAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tag.equals("history")) {
                    deleteAllHistory();
                } else {
                    deleteAllBookmarks();
                }

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                adapter.getItem(i).getTitle();
                String url = adapter.getItem(i).getUrl();
                if (isMain) {
                    Intent intent = new Intent(HistoryActivity.this, BrowserActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("new_tab", false);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("result_url", url);
                    // Only the URL is returned, under "result_url"; both branches then finish this
                    // activity.
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (tag.equals("history")) {
                    // The third argument is both the dialog title and the switch inside
                    // shwoBookmarkDialog that picks which table gets updated or deleted.
                    shwoBookmarkDialog(list.get(position), position, "History");
                } else {
                    shwoBookmarkDialog(list.get(position), position, "Bookmark");
                }
                // Returning true consumes the long press, so it does not also fire the item click
                // that would open the entry.
                return true;
            }
        });

        // Applies the stored full-screen setting once the views are set up; onResume applies it
        // again after the user returns to this screen.
        updateFullScreen(sharedPref.getFullScreen());
    }

    /**
     * Any exception from showing the interstitial is ignored, so an ad failure cannot stop the
     * screen from opening.
     */
    private void showInterstitial() {
        try {
            new MethodUtils(this).showInterstitialAd();
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the shared MethodUtils instance is asked to
        // load an ad.
        super.onBackPressed();
        MethodUtils methodUtils = MethodUtils.getAdmobInstance(this);
        methodUtils.loadAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateFullScreen(sharedPref.getFullScreen());
    }

    /**
     * The window counts as full screen only when all three flags are set. If only
     * SYSTEM_UI_FLAG_FULLSCREEN is present, a request for full-screen mode still rewrites the
     * flags. Nothing is rewritten when the current state already matches the wanted mode.
     */
    private void updateFullScreen(Boolean fullScreenMode) {
        try {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            int fullScreenFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            boolean systemFullScreen = (flags & fullScreenFlags) == fullScreenFlags;
            if (systemFullScreen == fullScreenMode) return;
            // Turning full screen off writes 0, which clears every system UI flag, not only the
            // three full-screen ones.
            getWindow().getDecorView().setSystemUiVisibility(fullScreenMode ? fullScreenFlags : 0);
        } catch (Exception ignored) {
        }
    }

    private void deleteAllBookmarks() {
        // With an empty list there is nothing to delete, so no confirmation dialog is shown.
        if (list.size() == 0)
            return;
        if (placesDb == null) {
            Toast.makeText(HistoryActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle("Delete all bookmarks?").setMessage("This action cannot be undone")
                .setNegativeButton("Cancel", (dialog1, id) -> {
                })
                .setPositiveButton("Delete All", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            dialog.dismiss();
                            // The whole bookmarks table is emptied first, and the in-memory list
                            // is cleared to match; any exception is swallowed after the dialog has
                            // already closed.
                            placesDb.execSQL("DELETE FROM bookmarks");
                            list.clear();
                            adapter.notifyDataSetChanged();
                            Toast.makeText(HistoryActivity.this, "Deleted.", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                }).show();
    }

    /**
     * Follows the same flow as deleteAllBookmarks but empties the history table.
     */
    private void deleteAllHistory() {
        if (list.size() == 0)
            return;
        if (placesDb == null) {
            Toast.makeText(HistoryActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle("Delete all History?").setMessage("This action cannot be undone")
                .setNegativeButton("Cancel", (dialog1, id) -> {
                })
                .setPositiveButton("Delete All", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            dialog.dismiss();
                            placesDb.execSQL("DELETE FROM history");
                            list.clear();
                            adapter.notifyDataSetChanged();
                            Toast.makeText(HistoryActivity.this, "Deleted.", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                }).show();
    }

    /**
     * Opens an edit dialog filled with the entry's title and URL. A title argument of exactly
     * "History" makes Update and Delete act on the history table; any other value makes them act
     * on bookmarks.
     */
    private void shwoBookmarkDialog(Bookmark bookmark, int position, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.add_bookmark_layout, null);

        builder.setView(view);
        builder.setTitle(title);

        EditText editTextTitle = view.findViewById(R.id.title);
        EditText editTextUrl = view.findViewById(R.id.url);

        editTextTitle.setText(bookmark.getTitle());
        editTextUrl.setText(bookmark.getUrl());

        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (title.equals("History")) {
                    // The title and the URL are written by two separate UPDATE statements, both
                    // keyed on the entry's row id and both using bound parameters.
                    placesDb.execSQL("UPDATE history SET title=? WHERE id=?", new Object[]{editTextTitle.getText().toString(), bookmark.getRowid()});
                    placesDb.execSQL("UPDATE history SET url=? WHERE id=?", new Object[]{editTextUrl.getText().toString(), bookmark.getRowid()});
                } else {
                    placesDb.execSQL("UPDATE bookmarks SET title=? WHERE id=?", new Object[]{editTextTitle.getText().toString(), bookmark.getRowid()});
                    placesDb.execSQL("UPDATE bookmarks SET url=? WHERE id=?", new Object[]{editTextUrl.getText().toString(), bookmark.getRowid()});
                }
                // Both the entry passed in and the entry at position in list receive the edited
                // text before the adapter is told to refresh.
                bookmark.setTitle(editTextTitle.getText().toString());
                list.get(position).setTitle(editTextTitle.getText().toString());
                bookmark.setUrl(editTextUrl.getText().toString());
                list.get(position).setUrl(editTextUrl.getText().toString());
                adapter.notifyDataSetChanged();
                Toast.makeText(HistoryActivity.this, "updated.", Toast.LENGTH_SHORT).show();
                dialog.cancel();
            }
        });

        builder.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (title.equals("History")) {
                    placesDb.execSQL("DELETE FROM history WHERE id = ?", new Object[]{bookmark.getRowid()});
                } else
                    placesDb.execSQL("DELETE FROM bookmarks WHERE id = ?", new Object[]{bookmark.getRowid()});
                // Removes by object, which drops the first list element equal to bookmark rather
                // than going by index.
                list.remove(bookmark);
                adapter.notifyDataSetChanged();
                Toast.makeText(HistoryActivity.this, "deleted.", Toast.LENGTH_SHORT).show();
                dialog.cancel();
            }
        });

        // Only closes the dialog; neither the database nor the list is changed.
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

}
