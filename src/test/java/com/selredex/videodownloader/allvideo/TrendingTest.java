/*
 * Robolectric tests of the trending tab of MainActivity, of VideoChannelsActivity and of
 * DmVideoPlayerActivity, where each Dailymotion request gets a body registered through SiteStandIn
 * before the screen opens. serveChannel writes one channel's list, trending() opens the tab, and
 * Wait.until advances the main looper until results fetched on other threads reach the views.
 * Clicks are checked through the intents the shadow application records, read back in start order
 * with getNextStartedActivity.
 */
package com.selredex.videodownloader.allvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.selredex.videodownloader.allvideo.ActivityClasses.DmVideoPlayerActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.MainActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.VideoChannelsActivity;
import com.selredex.videodownloader.allvideo.models.Channels;
import com.selredex.videodownloader.allvideo.utils.DmChannels;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class TrendingTest {
    /**
     * Channel ids in the order the tests index them: failedChannelsStillLetTheOthersShow serves
     * only indexes 0 to 5, so tech and creation (6 and 7) are the ones that fail.
     */
    static final String[] CHANNELS = {"fun", "music", "sport", "shortfilms", "videogames", "travel", "tech", "creation"};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SiteStandIn.start();
        // The map is static, so it is emptied before each test; otherwise the size check in
        // failedChannelsStillLetTheOthersShow could count channels stored by an earlier test.
        DmChannels.videoListHashMap.clear();
        // Storage permissions are granted up front, so the download clicks run as if the user had
        // already allowed them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Dailymotion's list of a channel, one video per title. */
    static void serveChannel(String channel, String... titles) {
        // For serveChannel("fun", "a", "b") the list holds two objects with ids xfun0 and xfun1,
        // the ids the other tests expect. Titles go in unescaped, so they must not contain quotes
        // or backslashes.
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < titles.length; i++) {
            list.append(i == 0 ? "" : ",").append("{\"channel\":\"").append(channel).append("\",\"id\":\"x").append(channel)
                    .append(i).append("\",\"title\":\"").append(titles[i]).append("\",\"thumbnail_480_url\":\"https://www.dailymotion.com/t.jpg\"}");
        }
        SiteStandIn.answerJson("api.dailymotion.com/channel/" + channel + "/videos", "{\"page\":1,\"list\":[" + list + "]}");
    }

    /**
     * Builds MainActivity through create, start and resume, selects the second tab and runs what
     * that posted; channel fetches on other threads may still be pending, so callers follow with
     * Wait.until.
     */
    static MainActivity trending() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void trendingShowsARowPerChannelOnceAllHaveCome() {
        for (String channel : CHANNELS) serveChannel(channel, channel + " video", channel + " clip");
        MainActivity main = trending();
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        // The lists arrive from other threads, so the test waits for an adapter and at least one
        // laid-out row.
        Wait.until(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        assertEquals(8, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());
        View firstRow = rows.getChildAt(0);
        // The row title reads Fun although the id served was fun.
        assertEquals("Fun", ((TextView) firstRow.findViewById(R.id.titleView)).getText().toString());

        firstRow.findViewById(R.id.moreView).performClick();
        Intent more = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoChannelsActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("fun", ((Channels) more.getParcelableExtra("channel")).getChannelId());

        RecyclerView videos = firstRow.findViewById(R.id.recyclerView);
        // The inner list fills on its own, so it gets its own wait for both served videos.
        Wait.until(() -> videos.getChildCount() == 2);
        videos.getChildAt(0).performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(DmVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // serveChannel gave the fun videos ids xfun0 and xfun1, so a prefix check covers them.
        assertTrue(player.getStringExtra("video_id").startsWith("xfun"));
    }

    @Test
    public void failedChannelsStillLetTheOthersShow() {
        // "tech" answers 404 (no body), "creation" drops the connection
        SiteStandIn.answer("api.dailymotion.com/channel/creation/videos", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        // Only indexes 0 to 5 get a list, leaving the two failures set up above as the last rows.
        for (int i = 0; i < 6; i++) serveChannel(CHANNELS[i], "video");
        MainActivity main = trending();
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        Wait.until(() -> rows.getAdapter() != null);
        // Six entries: only channels that answered with a list are stored.
        assertEquals(6, DmChannels.videoListHashMap.size());
        // Still eight rows, so failed channels keep their place instead of being dropped.
        assertEquals(8, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());
        // scrolled to one by one, the failed rows get holders that showed other channels
        for (int i = 1; i < 8; i++) {
            rows.scrollToPosition(i);
            // Idling after each scroll lets the RecyclerView lay out and bind the row just
            // reached.
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 6; i < 8; i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            // A failed row's inner list has no adapter, even on a holder reused from a channel
            // that had one.
            assertEquals(null, ((RecyclerView) row.findViewById(R.id.recyclerView)).getAdapter());
        }
    }

    @Test
    public void channelScreenSearchesTitlesSharesDownloadsAndRefreshes() throws Exception {
        // Four videos per channel, two of them titled with Cat, which the search below relies on.
        for (String channel : CHANNELS) serveChannel(channel, "Cat one", "Dog", "Cat two", "Bird");
        SiteStandIn.answerJson("www.dailymotion.com/json/video/xfun0",
                "{\"title\":\"Cat one\",\"stream_h264_sd_url\":\"https://www.dailymotion.com/cdn/xfun0.mp4\"}");
        Intent intent = new Intent(app, VideoChannelsActivity.class).putExtra("channel", new Channels("fun", "Fun"));
        VideoChannelsActivity screen = Robolectric.buildActivity(VideoChannelsActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        Wait.until(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals("Fun", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // four videos and the ad row after the first
        assertEquals(5, list.getAdapter().getItemCount());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            TextView title = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.videoTitle);
            // The ad row has no videoTitle view, so it gives null and is skipped, leaving the
            // video titles in list order.
            if (title != null) titles.add(title.getText().toString());
        }
        assertEquals(List.of("Cat one", "Dog", "Cat two", "Bird"), titles);
        list.scrollToPosition(0);

        screen.findViewById(R.id.searchBtn).performClick();
        TextView search = screen.findViewById(R.id.searctTxtView);
        search.setText("cat");
        // Filtering applies on the text change itself, with no idling: cat matches Cat one and Cat
        // two, plus the ad row after the first, giving 3.
        assertEquals(3, list.getAdapter().getItemCount());
        search.setText("");
        assertEquals(5, list.getAdapter().getItemCount());

        // Lets the list lay out again after the filter changes, before its first child is read.
        shadowOf(Looper.getMainLooper()).idle();
        View first = list.getChildAt(0);
        assertEquals("Cat one", ((TextView) first.findViewById(R.id.videoTitle)).getText().toString());
        first.findViewById(R.id.shareVideo).performClick();
        // Sharing starts a chooser; the send intent sits inside it under EXTRA_INTENT, and its
        // text is the watch link built from xfun0.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.dailymotion.com/video/xfun0", share.getStringExtra(Intent.EXTRA_TEXT));

        first.findViewById(R.id.downloadVideo).performClick();
        // The download takes stream_h264_sd_url from the xfun0 JSON, not the watch link.
        assertEquals("https://www.dailymotion.com/cdn/xfun0.mp4", Downloads.newest().getUri().toString());

        SwipeRefreshLayout refresh = screen.findViewById(R.id.swipeRefreshLayout);
        refresh.setRefreshing(true);
        // onRefresh is called directly with the indicator already on, as a swipe would leave it;
        // two seconds of looper clock must be enough to switch it off.
        screen.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(!refresh.isRefreshing());
    }

    @Test
    public void playerLoadsItsVideoAndDownloadsItOncePlaying() throws Exception {
        SiteStandIn.answerJson("www.dailymotion.com/json/video/x7play",
                "{\"title\":\"Clip\",\"stream_h264_sd_url\":\"https://www.dailymotion.com/cdn/x7play.mp4\"}");
        Intent intent = new Intent(app, DmVideoPlayerActivity.class).putExtra("video_id", "x7play");
        DmVideoPlayerActivity screen = Robolectric.buildActivity(DmVideoPlayerActivity.class, intent).setup().get();
        WebView player = screen.findViewById(R.id.playerWebView);
        assertTrue(shadowOf(player).getLastLoadDataWithBaseURL().data.contains("https://www.dailymotion.com/embed/video/x7play?"));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.downloadBtn).getVisibility());

        Object bridge = shadowOf(player).getJavascriptInterface("dmpNativeBridge");
        // The bridge comes from the WebView shadow, and its onMessage is called by reflection with
        // the message a playing player sends; setAccessible covers a bridge class that is not
        // public.
        Method onMessage = bridge.getClass().getMethod("onMessage", String.class);
        onMessage.setAccessible(true);
        onMessage.invoke(bridge, "event=playing&time=0");
        // Runs any work onMessage posted to the main thread before the button is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.downloadBtn).getVisibility());

        screen.findViewById(R.id.shareBtn).performClick();
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.dailymotion.com/video/x7play"));

        screen.findViewById(R.id.downloadBtn).performClick();
        assertEquals("https://www.dailymotion.com/cdn/x7play.mp4", Downloads.newest().getUri().toString());
    }
}
