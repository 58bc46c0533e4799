/*
 * Shows the videos of one channel passed in the launching Intent under the "channel" extra,
 * filters them by title as the user types, and turns row clicks into share, download or play
 * actions. The list comes from the static DmChannels.videoListHashMap when that channel is cached,
 * otherwise from a DmChannels fetch whose completion listener reads the map again. setUpAdapter
 * stores the unfiltered list in currentChannel, and every search filters from that copy into the
 * adapter. A download shows a progress dialog and hands the page URL to DownloaderService; its
 * DownloaderInterface callbacks close the dialog and then either start a timestamped download or
 * show the failure message. An interstitial is requested on creation and again whenever the player
 * activity started from a row returns.
 */
package com.selredex.videodownloader.allvideo.ActivityClasses;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.adapters.DmVideosAdapter;
import com.selredex.videodownloader.allvideo.interfaces.DownloaderInterface;
import com.selredex.videodownloader.allvideo.models.Channels;
import com.selredex.videodownloader.allvideo.models.DmVideoInfo;
import com.selredex.videodownloader.allvideo.service.DownloaderService;
import com.selredex.videodownloader.allvideo.utils.DmChannels;
import com.selredex.videodownloader.allvideo.utils.MethodUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoChannelsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
   /**
    * Request code for the player activity, so that onActivityResult can tell its return apart and
    * show an interstitial.
    */
   public final int AD_REQUEST = 1122;
    TextView activityTitle;
    ImageView activityBackBtn;
    private ImageView searchBtn, dotMenuBtn, clearTxtBtn, backBtn;
    RelativeLayout searchLayout, mainLayout;
    AutoCompleteTextView searchTxtView;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    DmVideosAdapter adapter;
    ProgressBar progressBar;
    Channels channel;
    DownloaderService downloadService;
    DownloaderInterface downloaderInterface;
    /**
     * Unfiltered list of the shown channel, set by setUpAdapter. It stays null until a list loads.
     * Searches always filter from it, so both narrowing and widening a query work.
     */
    List<DmVideoInfo> currentChannel;
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_channels);
        // Must run first, because every later step uses the views that initView looks up.
        initView();
        onStartVisibility();
        // Builds downloadService before any row can be clicked, since onDownloadClick calls it.
        downloadService();
        showInterstitial();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Fetching data...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Placeholder title, replaced below by the channel name when the extra is present.
        activityTitle.setText("Trenidng Videos");
        activityBackBtn.setImageResource(R.drawable.back);
        activityBackBtn.setPadding(5, 5, 5, 5);
        dotMenuBtn.setVisibility(View.GONE);
        try {
            if (getIntent() != null) {

                channel = getIntent().getParcelableExtra("channel");
                // If the "channel" extra is missing, channel is null and this call throws. The
                // empty catch then leaves the placeholder title and the progress bar showing.
                // LoadVideos drops its own exceptions, so a failed load still lets the title be
                // set.
                LoadVideos(channel.getChannelId());
                activityTitle.setText(channel.getName());
            }
        } catch (Exception m) {
        }


        activityBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Picking a suggestion filters by the whole text now in the box.
        searchTxtView.setOnItemClickListener((adapterView, view, i, l) -> searchAdapter(searchTxtView.getText().toString()));

        searchTxtView.setOnKeyListener((view, i, keyEvent) -> {
            // Only the key-down Enter is consumed. Key-up and all other keys return false, so the
            // text view still handles them.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (i == KeyEvent.KEYCODE_ENTER) {
                    searchAdapter(searchTxtView.getText().toString());
                    return true;
                }

            }
            return false;
        });

        searchTxtView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filtering runs on every edit. An empty query matches every title, because
                // contains("") is true, so clearing the box restores the full list.
                searchAdapter(charSequence.toString());
                if (charSequence.toString().equals("")) {
                    clearTxtBtn.setVisibility(View.INVISIBLE);
                } else {
                    clearTxtBtn.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged, which restores the full list before the
                // main layout returns.
                searchTxtView.setText("");
                onStartVisibility();
            }
        });
        clearTxtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchTxtView.setText("");
            }
        });


        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchTxtView.requestFocus();
                onSearchVisibility();
            }
        });

    }


    /**
     * Keeps titles that contain the query, ignoring case; for example, "goal" matches "Best GOALS
     * 2". If no list has loaded yet, currentChannel and adapter are null, the exception is caught,
     * and nothing changes.
     */
    private void searchAdapter(String value) {
        try {
            List<DmVideoInfo> filteredList = new ArrayList<>();
            for (DmVideoInfo modal : currentChannel) {
                if (modal.getTitle().toLowerCase().contains(value.toLowerCase())) {
                    filteredList.add(modal);
                }
            }
            adapter.setFilter(filteredList);
        } catch (Exception m) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has started closing the activity, so the next ad loads
        // for whatever screen follows.
        MethodUtils.getAdmobInstance(this).loadAd();
    }


    private void downloadService() {
        // Each callback first closes the dialog opened by onDownloadClick. video, image and gif
        // differ only in the filename prefix and extension, for example "Gif -
        // 2024-01-31-13-05-09.gif".
        downloaderInterface = new DownloaderInterface() {
            @Override
            public void video(String url) {
                dismissProgressDialog();
                // "HH" is the 24-hour field, so 13:05:09 gives "13-05-09". Downloads within the
                // same second get the same name.
                String filename = "Video" + " - " + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".mp4";
                MethodUtils methodUtils = new MethodUtils(VideoChannelsActivity.this);
                methodUtils.startDownload(url, filename);
            }

            @Override
            public void image(String url) {
                dismissProgressDialog();
                String filename = "Image" + " - " + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".jpg";
                MethodUtils methodUtils = new MethodUtils(VideoChannelsActivity.this);
                methodUtils.startDownload(url, filename);
            }

            @Override
            public void gif(String url) {
                dismissProgressDialog();
                String filename = "Gif" + " - " + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".gif";
                MethodUtils methodUtils = new MethodUtils(VideoChannelsActivity.this);
                methodUtils.startDownload(url, filename);
            }

            @Override
            public void onFailed(String message) {
                dismissProgressDialog();
                MethodUtils methodUtils = new MethodUtils(VideoChannelsActivity.this);
                // A failed extraction only shows the message as a short toast; no download is
                // started.
                methodUtils.showCustomToast(message, Toast.LENGTH_SHORT);
            }
        };
        downloadService = new DownloaderService(VideoChannelsActivity.this, downloaderInterface);
    }


    private void LoadVideos(String channelID) {
        try {
            // The id "sports" is looked up under the map key "sport"; any other id is used
            // unchanged.
            if (channelID.equals("sports")) {
                channelID = "sport";
            }
            // The cached list is used only when the map is non-empty and has an entry for this id.
            // A null map, an empty map or a missing key each lead to a fetch.
            if (DmChannels.videoListHashMap != null && DmChannels.videoListHashMap.size() > 0) {
                List<DmVideoInfo> playlist = DmChannels.videoListHashMap.get(channelID);
                if (playlist != null) {
                    setUpAdapter(playlist);
                } else {
                    fetchData(channelID);
                }
            } else {
                fetchData(channelID);
            }
        } catch (Exception m) {
        }
    }

    private void fetchData(String channelID) {

        new DmChannels(new DmChannels.CompleteListener() {
            @Override
            public void onComplete() {
                try {
                    // channelID here is the value after the "sports" mapping in LoadVideos. Once
                    // the listener reports completion, this reads the shared static map, so it
                    // finds a list only if that map now holds this key.
                    List<DmVideoInfo> playlist = DmChannels.videoListHashMap.get(channelID);
                    setUpAdapter(playlist);
                } catch (Exception m) {
                }
            }
        }).fetchVideos(this);
    }

    @Override
    public void onRefresh() {
        // Waits 1000 ms and then reloads. Because LoadVideos prefers the cached map entry, a
        // refresh only fetches again when this channel has no cached list. If channel is null, the
        // throw skips setRefreshing(false) and the spinner keeps turning.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getIntent() != null) {
                        LoadVideos(channel.getChannelId());
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } catch (Exception m) {
                }

            }
        }, 1000);
    }

    private void initView() {
        activityTitle = findViewById(R.id.title);
        activityBackBtn = findViewById(R.id.imgIcHome);
        searchBtn = findViewById(R.id.searchBtn);
        dotMenuBtn = findViewById(R.id.menu_dots);
        clearTxtBtn = findViewById(R.id.imgIcCancel);
        backBtn = findViewById(R.id.imgIcBack);
        searchLayout = findViewById(R.id.search_layout);
        mainLayout = findViewById(R.id.main_layout);
        searchTxtView = findViewById(R.id.searctTxtView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
    }

    private void setUpAdapter(List<DmVideoInfo> playlist) {
       try {
           // Set before the adapter is built, so searches use the new list. Each call builds a
           // fresh adapter, so any filter in effect is dropped.
           currentChannel = playlist;
           adapter = new DmVideosAdapter(VideoChannelsActivity.this, false, null, playlist, new DmVideosAdapter.ClickListener() {
               @Override
               public void onShareClick(String videoID, String title) {
                   // Rows titled "AD" are skipped for sharing, and also for downloading below.
                   // Opening a row has no such check.
                   if (!title.equals("AD")) {
                       try {
                           Intent i = new Intent(Intent.ACTION_SEND);
                           i.setAction(Intent.ACTION_SEND);
                           i.putExtra(Intent.EXTRA_SUBJECT, title);
                           // The shared text is the video page URL built from the id. The subject
                           // is the row title.
                           String sAux = "https://www.dailymotion.com/video/" + videoID;
                           i.putExtra(Intent.EXTRA_TEXT, sAux);
                           i.setType("text/*");
                           startActivity(Intent.createChooser(i, "share"));
                       } catch (Exception m) {
                       }
                   }

               }

               @Override
               public void onDownloadClick(String videoID, String title) {

                   if (!title.equals("AD")) {
                       String url = "https://www.dailymotion.com/video/" + videoID;
                       // The dialog shows before the request starts, and every DownloaderInterface
                       // callback dismisses it. showProgressDialog skips the call when the dialog
                       // is already visible, so repeated clicks do not stack dialogs.
                       showProgressDialog();
                       downloadService.downloadDailymotion(url);
                   }
               }

               @Override
               public void onOpenClick(String videoID) {
                   Intent intent = new Intent(VideoChannelsActivity.this, DmVideoPlayerActivity.class);
                   intent.putExtra("video_id", videoID);
                   // Started for a result with AD_REQUEST, so coming back from the player triggers
                   // showInterstitial.
                   startActivityForResult(intent, AD_REQUEST);
               }
           });
           // The spinner is hidden only once an adapter is built. It stays visible if loading
           // never reaches this point.
           progressBar.setVisibility(View.GONE);
           recyclerView.setAdapter(adapter);
       }catch (Exception m){}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AD_REQUEST) {
            showInterstitial();
        }
    }

    private void showInterstitial() {
        try {
            MethodUtils methodUtils = new MethodUtils(this);
            methodUtils.showInterstitialAd();
        } catch (Exception m) {
        }
    }

    //Dismiss Progress Dialog
    private void dismissProgressDialog() {
        // The null and isShowing checks make repeated calls harmless, since several callbacks may
        // try to dismiss.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    //Show Progress Dialog
    private void showProgressDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void onStartVisibility() {
        mainLayout.setVisibility(View.VISIBLE);
        // The main and search layouts are toggled with INVISIBLE rather than GONE, so each keeps
        // its space in the layout.
        searchLayout.setVisibility(View.INVISIBLE);
        hideKeyboard();
    }

    private void onSearchVisibility() {
        mainLayout.setVisibility(View.INVISIBLE);
        searchLayout.setVisibility(View.VISIBLE);
        // The clear button stays hidden until text is typed; onTextChanged controls it from then
        // on.
        clearTxtBtn.setVisibility(View.INVISIBLE);
        showKeyboard();
    }

    private void hideKeyboard() {
        try {
            // Focus is cleared before the keyboard is hidden, so the field does not keep the
            // cursor.
            searchTxtView.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchTxtView.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    private void showKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard state, so a keyboard that is already open may
            // close instead.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        } catch (Exception ignored) {
        }
    }
}
