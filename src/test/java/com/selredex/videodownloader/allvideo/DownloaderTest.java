/*
 * Drives the app's download flows end to end under Robolectric. Each test first gives SiteStandIn
 * the reply a site should return, then opens a screen, pastes a link and presses Download, and
 * finally checks the DownloadManager request the app enqueued (through Downloads.newest) or the
 * toast or dialog that reports a failure. Replies must be set before the click because the fetch
 * starts only then. setUp starts SiteStandIn and grants both storage permissions before every
 * test, so downloads can be written.
 */
package com.selredex.videodownloader.allvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selredex.videodownloader.allvideo.ActivityClasses.LikeeActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.MainActivity;
import com.selredex.videodownloader.allvideo.interfaces.DownloaderInterface;
import com.selredex.videodownloader.allvideo.service.DownloaderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity under test; open replaces it, and the Likee test replaces it again after
     * recreation.
     */
    private AppCompatActivity screen;

    @Before
    public void setUp() throws Exception {
        SiteStandIn.start();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void open(Class<? extends AppCompatActivity> type) {
        screen = Robolectric.buildActivity(type).setup().get();
        // open returns only once the Download button can be found, so paste never looks up views
        // on a screen that isn't ready.
        Wait.until(() -> screen.findViewById(R.id.btn_download) != null);
    }

    /** Types the link into the Copy/Paste page and presses Download. */
    private void paste(String link) {
        ((EditText) screen.findViewById(R.id.txt_input)).setText(link);
        screen.findViewById(R.id.btn_download).performClick();
    }

    /**
     * Checks the source url, that the file lands directly in the download folder from SharedPref,
     * that the folder exists as a directory, and that the file name matches the given pattern; the
     * name is passed as the assertion message so a mismatch shows it.
     */
    private void assertSaved(ShadowDownloadManager.ShadowRequest request, String url, String namePattern) {
        assertEquals(url, request.getUri().toString());
        File saved = new File(request.getDestination().getPath());
        assertEquals(new File(new SharedPref(app).getDownloadPth()), saved.getParentFile());
        assertTrue(saved.getName(), saved.getName().matches(namePattern));
        assertTrue(saved.getParentFile().isDirectory());
    }

    /**
     * Matches names such as "Video - 0000-00-00-00-00-00.mp4": six dash-separated number groups of
     * 4, 2, 2, 2, 2 and 2 digits.
     */
    private static final String VIDEO_NAME = "Video - \\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.mp4";

    @Test
    public void dailymotionLink() {
        // The JSON endpoint keyed by the video id answers the pasted /video/ page link; its
        // stream_h264_sd_url is the url expected in the request.
        SiteStandIn.answerJson("www.dailymotion.com/json/video/x7tgad0",
                "{\"title\":\"Clip\",\"stream_h264_sd_url\":\"https://www.dailymotion.com/cdn/x7tgad0.mp4\"}");
        open(MainActivity.class);
        paste("https://www.dailymotion.com/video/x7tgad0");
        assertSaved(Downloads.newest(), "https://www.dailymotion.com/cdn/x7tgad0.mp4", VIDEO_NAME);
    }

    @Test
    public void instagramPost() {
        SiteStandIn.answerJson("www.instagram.com/p/CxYz/",
                "{\"graphql\":{\"shortcode_media\":{\"is_video\":true,\"video_url\":\"https://www.instagram.com/v/CxYz.mp4\"}}}");
        open(MainActivity.class);
        paste("https://www.instagram.com/p/CxYz/?utm_source=ig_web_copy_link");
        assertSaved(Downloads.newest(), "https://www.instagram.com/v/CxYz.mp4", VIDEO_NAME);
        assertTrue(SiteStandIn.requested.contains("www.instagram.com/p/CxYz/?__a=1"));
    }

    @Test
    public void likeeLinkSharedWithText() {
        SiteStandIn.answer("likee.video/@maker/video/6912", "text/html",
                "<html><head><script>window.data = {\"video_url\":\"https://likee.video/v_4/clip_4.mp4\",\"title\":\"t\"};</script></head><body></body></html>");
        ActivityController<LikeeActivity> likee = Robolectric.buildActivity(LikeeActivity.class).setup();
        screen = likee.get();
        // Confirms the Likee screen shows its own first demo step before any link is entered.
        assertEquals("Step 1: Open Likee App", ((TextView) screen.findViewById(R.id.tvDemoStep1)).getText().toString());
        ((EditText) screen.findViewById(R.id.txt_input)).setText("Watch this! https://likee.video/@maker/video/6912");
        // The link, mixed with other words, is typed before the activity is recreated, and
        // Download is pressed on the new instance, so the download only works if the input
        // survives recreation and the url is picked out of the text.
        screen = likee.recreate().get();
        screen.findViewById(R.id.btn_download).performClick();
        // The expected url differs from the page's video_url: the "_4" is gone from both the
        // folder and the file name.
        assertSaved(Downloads.newest(), "https://likee.video/v/clip.mp4", VIDEO_NAME);
    }

    @Test
    public void vimeoLinkTakesTheWidestMp4() {
        // Three progressive files with widths 640, 1280 and 960; the widest, 1280, is neither
        // first nor last, so the choice must compare widths rather than take a position.
        SiteStandIn.answerJson("player.vimeo.com/video/76979871/config",
                "{\"request\":{\"files\":{\"progressive\":[{\"width\":640,\"url\":\"https://player.vimeo.com/v/640.mp4\"},"
                        + "{\"width\":1280,\"url\":\"https://player.vimeo.com/v/1280.mp4\"},{\"width\":960,\"url\":\"https://player.vimeo.com/v/960.mp4\"}]}}}");
        open(MainActivity.class);
        paste("https://vimeo.com/76979871");
        assertSaved(Downloads.newest(), "https://player.vimeo.com/v/1280.mp4", VIDEO_NAME);
    }

    @Test
    public void twitterLinkTakesTheMp4Variant() {
        // The token reply is set before the status reply since the status lookup needs the bearer
        // token.
        SiteStandIn.answerJson("api.twitter.com/oauth2/token", "{\"token_type\":\"bearer\",\"access_token\":\"t0k3n\"}");
        SiteStandIn.answerJson("api.twitter.com/1.1/statuses/show.json",
                "{\"entities\":{},\"extended_entities\":{\"media\":[{\"type\":\"video\",\"video_info\":{\"variants\":["
                        + "{\"url\":\"https://api.twitter.com/pl/1.m3u8\"},{\"url\":\"https://api.twitter.com/vid/1.mp4\"}]}}]}}");
        open(MainActivity.class);
        paste("https://twitter.com/maker/status/1234567890?s=20");
        // Of the two variants the m3u8 playlist comes first, so the assertion shows the mp4 one is
        // chosen.
        assertSaved(Downloads.newest(), "https://api.twitter.com/vid/1.mp4", VIDEO_NAME);
        // The status id comes from the link's path; the "?s=20" query must not reach the lookup.
        // The request list is the failure message.
        assertTrue(SiteStandIn.requested.toString(),
                SiteStandIn.requested.contains("api.twitter.com/1.1/statuses/show.json?id=1234567890"));
    }

    @Test
    public void facebookPage() {
        // The page holds both sources with JSON-escaped slashes; the expected url is the hd one
        // with the slashes unescaped.
        SiteStandIn.answer("www.facebook.com/watch/", "text/html",
                "<html><script>{\"sd_src\":\"https:\\/\\/www.facebook.com\\/v\\/sd.mp4\",\"hd_src\":\"https:\\/\\/www.facebook.com\\/v\\/hd.mp4\"}</script></html>");
        open(MainActivity.class);
        paste("https://www.facebook.com/watch/?v=4242");
        assertSaved(Downloads.newest(), "https://www.facebook.com/v/hd.mp4", VIDEO_NAME);
    }

    @Test
    public void instagramProfilePicture() {
        SiteStandIn.answerJson("www.instagram.com/nat.geo",
                "{\"graphql\":{\"user\":{\"profile_pic_url_hd\":\"https://www.instagram.com/pic/hd.jpg\"}}}");
        open(MainActivity.class);
        // The profile-picture button opens a dialog with its own input and Download button, so
        // views are looked up in the dialog rather than the activity.
        screen.findViewById(R.id.instaDp).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_input)).setText("nat.geo");
        dialog.findViewById(R.id.btn_download).performClick();
        // Profile pictures are saved with an "Image - " prefix and a .jpg extension instead of the
        // video name.
        assertSaved(Downloads.newest(), "https://www.instagram.com/pic/hd.jpg",
                "Image - \\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.jpg");
    }

    @Test
    public void wifiOnlySettingLimitsTheDownloadToWifi() {
        // The preference is set before the screen opens so the enqueued request carries it:
        // NETWORK_WIFI alone as the allowed network type.
        new SharedPref(app).setWifiDownload(true);
        SiteStandIn.answerJson("www.dailymotion.com/json/video/x7wifi",
                "{\"title\":\"Clip\",\"stream_h264_sd_url\":\"https://www.dailymotion.com/cdn/x7wifi.mp4\"}");
        open(MainActivity.class);
        paste("https://www.dailymotion.com/video/x7wifi");
        assertEquals(DownloadManager.Request.NETWORK_WIFI, Downloads.newest().getAllowedNetworkTypes());
    }

    /**
     * Runs every failing case on one screen. The first and last toasts are asserted at once
     * because those links are rejected before any fetch, while the cases in between wait for their
     * own message to replace the previous one.
     */
    @Test
    public void failuresAreToldToTheUser() {
        open(MainActivity.class);
        paste("https://example.com/some/video");
        assertEquals("Invalid link!", ShadowToast.getTextOfLatestToast());

        // A post reply without graphql data must end in "Not supported.".
        SiteStandIn.answerJson("www.instagram.com/p/Private/", "{\"message\":\"login required\"}");
        paste("https://www.instagram.com/p/Private/");
        Wait.until(() -> "Not supported.".equals(ShadowToast.getTextOfLatestToast()));

        SiteStandIn.answer("likee.video/@maker/video/1", "text/html", "<html><body>removed</body></html>");
        paste("https://likee.video/@maker/video/1");
        Wait.until(() -> "something went wrong!".equals(ShadowToast.getTextOfLatestToast()));

        SiteStandIn.answerJson("api.twitter.com/oauth2/token", "{\"token_type\":\"bearer\",\"access_token\":\"t0k3n\"}");
        SiteStandIn.answerJson("api.twitter.com/1.1/statuses/show.json",
                "{\"entities\":{},\"extended_entities\":{\"media\":[{\"type\":\"photo\"}]}}");
        paste("https://twitter.com/maker/status/99");
        Wait.until(() -> "The url entered contains no video or gif file".equals(ShadowToast.getTextOfLatestToast()));
        SiteStandIn.answerJson("api.twitter.com/1.1/statuses/show.json", "{\"entities\":{\"media\":[{\"type\":\"photo\"}]}}");
        paste("https://twitter.com/maker/status/98");
        Wait.until(() -> "The url entered contains no media file".equals(ShadowToast.getTextOfLatestToast()));

        // A link without a scheme, with no reply set for it, ends in "Failed to get video.".
        paste("dailymotion.com/video/x7");
        Wait.until(() -> "Failed to get video.".equals(ShadowToast.getTextOfLatestToast()));

        // Clearing the active network makes the next paste stop at the connectivity check.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        paste("https://www.instagram.com/p/CxYz/");
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        // None of the failing links may have enqueued a download.
        assertEquals(0, Downloads.manager().getRequestCount());
    }

    @Test
    public void facebookPageWithoutVideoOffersTheBrowser() {
        // A page with neither sd_src nor hd_src must lead to an alert that sends the user to the
        // browser rather than to a toast.
        SiteStandIn.answer("www.facebook.com/groups/x/", "text/html", "<html><body>no video here</body></html>");
        open(MainActivity.class);
        paste("https://www.facebook.com/groups/x/");
        // Polls until an alert exists whose message matches, since it appears only after the page
        // has been fetched.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Please open link in browser to download it."
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void publicInstagramHelpersAndFileDownloader() throws Exception {
        SiteStandIn.answer("www.instagram.com/reel/Abc/", "text/html",
                "<meta property=\"og:video\" content=\"https://www.instagram.com/v/reel.mp4\" />");
        SiteStandIn.answerJson("www.instagram.com/p/Img/",
                "{\"graphql\":{\"shortcode_media\":{\"display_url\":\"https://www.instagram.com/i/img.jpg\"}}}");
        SiteStandIn.answer("www.instagram.com/v/file.mp4", "video/mp4", "0123456789");
        // One-element slots let the anonymous callbacks hand back results: index 0 receives the
        // video url, index 1 the image url.
        String[] found = new String[2];
        DownloaderService service = new DownloaderService(app, new DownloaderInterface() {
            public void video(String url) { found[0] = url; }
            public void image(String url) { found[1] = url; }
            public void gif(String url) { }
            public void onFailed(String msg) { }
        });
        // downloadInstagram is given a link inside other text and must read the og:video meta tag
        // of the reel page.
        service.downloadInstagram("look https://www.instagram.com/reel/Abc/");
        // downloadInstagram_2 must drop the igshid query and read display_url from the post JSON.
        service.downloadInstagram_2("https://www.instagram.com/p/Img/?igshid=xyz");
        Wait.until(() -> found[0] != null && found[1] != null);
        assertEquals("https://www.instagram.com/v/reel.mp4", found[0]);
        assertEquals("https://www.instagram.com/i/img.jpg", found[1]);

        // DownloadFileFromURL saves the body as downloadedfile.mp4 in its default_path and returns
        // that path from the task.
        DownloadFileFromURL task = new DownloadFileFromURL();
        File saved = new File(task.default_path, "downloadedfile.mp4");
        task.execute("https://www.instagram.com/v/file.mp4");
        // The reply body "0123456789" is 10 bytes, so waiting for length 10 ensures the write is
        // complete, not merely that the file exists.
        Wait.until(() -> saved.length() == 10);
        assertEquals(saved.getPath(), task.get());
    }
}
