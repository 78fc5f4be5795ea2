/*
 * Robolectric tests of VideoLibraryActivity against a temporary folder served as MediaStore. They
 * cover the grid and its thumbnails, reloading after a media scan, the empty screen without a
 * cursor, the footer showing the last played video, the ways to open the player, the URL panel,
 * the drawer menu and the order in which the back key acts. setUp seeds three empty files, gives
 * Beta a duration and Alpha a frame; each test then builds a fresh activity. Many assertions read
 * VideoLibraryActivity's static fields, which the screen and the player share.
 */
package kx.com.app.equalizer.video;

import static kx.com.app.equalizer.video.TestDevice.idle;
import static kx.com.app.equalizer.video.TestDevice.resourceOf;
import static kx.com.app.equalizer.video.TestDevice.videos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nimblesoft.equalizervideo.pay.R;

import java.io.File;
import java.io.IOException;

import mediastore.FolderMediaProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoLibraryActivityTest {
    @Rule
    public TemporaryFolder videos = new TemporaryFolder();
    /**
     * The width of 16 is what identifies this frame when it shows up in a grid cell.
     */
    private final Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);

    /** Three videos on the device: Beta lasts two minutes, Alpha gives a frame for a thumbnail. */
    @Before
    public void setUp() throws IOException {
        videos(videos, "Beta", "Alpha", "Gamma");
        // Beta's duration is 120000 ms; the footer test's 30000 ms played gives 30000 / 120000 =
        // 25 percent.
        ShadowMediaMetadataRetriever.addMetadata(path("Beta"), MediaMetadataRetriever.METADATA_KEY_DURATION, "120000");
        // Registered at time 0, the time at which ThumbnailLoader asks for a frame.
        ShadowMediaMetadataRetriever.addFrame(path("Alpha"), 0, frame);
    }

    private String path(String title) {
        // Absolute path of a test video, the form compared with playPath and stored in
        // preferences.
        return new File(videos.getRoot(), title + ".mp4").getAbsolutePath();
    }

    private static Intent nextStarted(VideoLibraryActivity activity) {
        // getNextStartedActivity consumes the intent it returns, so successive calls see
        // successive starts; it returns null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertStartsPlayer(VideoLibraryActivity activity) {
        Intent intent = nextStarted(activity);
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
    }

    private static void pressBack(VideoLibraryActivity activity) {
        // Only a key-down event is dispatched; idle runs whatever work the handler posted.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void gridListsVideosByTitleWithThumbnails() {
        VideoLibraryActivity activity = Robolectric.buildActivity(VideoLibraryActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.videoListview);
        VideoAdapter adapter = (VideoAdapter) grid.getAdapter();
        assertEquals(3, adapter.getCount());
        // The files were created as Beta, Alpha, Gamma, but the grid lists them by title: Alpha,
        // Beta, Gamma.
        String[] titles = {"Alpha", "Beta", "Gamma"};
        for (int i = 0; i < titles.length; i++) {
            TextView title = adapter.getView(i, null, grid).findViewById(R.id.title);
            assertEquals(titles[i], title.getText().toString());
        }
        ImageView alpha = adapter.getView(0, null, grid).findViewById(R.id.img);
        // Alpha has a registered frame, so its cell shows that 16-pixel-wide bitmap; Beta has
        // none, so its cell keeps the placeholder.
        assertEquals(16, ((BitmapDrawable) alpha.getDrawable()).getBitmap().getWidth());
        ImageView beta = adapter.getView(1, null, grid).findViewById(R.id.img);
        assertEquals(R.drawable.thumbnail, resourceOf(beta));

        // While the grid flings, cells keep the placeholder; afterwards thumbnails load again.
        adapter.pauseLoading();
        // Even Alpha, which has a frame, gets the placeholder while loading is paused.
        assertEquals(R.drawable.thumbnail, resourceOf(adapter.getView(0, null, grid).findViewById(R.id.img)));
        adapter.resumeLoading();
        // A fresh getView after resuming decodes the frame again.
        ImageView loaded = adapter.getView(0, null, grid).findViewById(R.id.img);
        assertTrue(loaded.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void mediaScanReloadsTheList() throws IOException {
        // commit writes synchronously, so the activity sees the saved path during setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("playPath", path("Gamma")).commit();
        ActivityController<VideoLibraryActivity> controller =
                Robolectric.buildActivity(VideoLibraryActivity.class).setup();
        // The file is added after the screen is set up, so only the scan broadcast can make it
        // appear.
        videos.newFile("Delta.mp4");
        scanFinished();
        assertEquals(4, VideoLibraryActivity.videoList.size());
        // The grid shows the reloaded count after a pause and resume, as the assertion below
        // checks.
        controller.pause().resume();
        GridView grid = controller.get().findViewById(R.id.videoListview);
        assertEquals(4, grid.getAdapter().getCount());

        // The last chosen video, Gamma, was the last entry; once deleted the footer falls back to
        // the first.
        assertTrue(new File(path("Gamma")).delete());
        scanFinished();
        controller.pause().resume();
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Alpha", ((TextView) controller.get().findViewById(R.id.playtitle)).getText().toString());
    }

    private void scanFinished() {
        // The scan-finished broadcast carries the folder's URI; idling delivers it before the list
        // is checked.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED,
                Uri.fromFile(videos.getRoot())));
        idle();
    }

    @Test
    public void withoutMediaStoreCursorTheScreenOpensEmpty() {
        // With no folder the provider yields no cursor, and the screen must open with zero
        // entries.
        FolderMediaProvider.folder = null;
        VideoLibraryActivity activity = Robolectric.buildActivity(VideoLibraryActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.videoListview);
        assertEquals(0, grid.getAdapter().getCount());
        activity.findViewById(R.id.play_btn).performClick();
        activity.findViewById(R.id.fooder).performClick();
        // Neither the play button nor the footer opens the player when the list is empty.
        assertNull(nextStarted(activity));
    }

    @Test
    public void footerShowsTheLastPlayedVideoAndPercent() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("playPath", path("Beta")).putInt("playedTime", 30000).commit();
        VideoLibraryActivity activity = Robolectric.buildActivity(VideoLibraryActivity.class).setup().get();
        assertEquals("Beta", ((TextView) activity.findViewById(R.id.playtitle)).getText().toString());
        assertEquals(25, ((ProgressBar) activity.findViewById(R.id.timeline)).getProgress());
        // Beta has no registered frame, so the footer image is the placeholder.
        assertEquals(R.drawable.thumbnail, resourceOf(activity.findViewById(R.id.last_image)));

        // Gamma's duration is unknown (0): the footer shows 0 percent.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("playPath", path("Gamma")).commit();
        activity = Robolectric.buildActivity(VideoLibraryActivity.class).setup().get();
        assertEquals("Gamma", ((TextView) activity.findViewById(R.id.playtitle)).getText().toString());
        // Gamma's duration is 0, and the footer shows 0 percent instead of failing on the
        // division.
        assertEquals(0, ((ProgressBar) activity.findViewById(R.id.timeline)).getProgress());
    }

    @Test
    public void gridTapPlayButtonAndFooterOpenThePlayer() {
        VideoLibraryActivity activity = Robolectric.buildActivity(VideoLibraryActivity.class).setup().get();
        // Set after setup so the test can see whether the tap resets it.
        VideoLibraryActivity.playedTime = 5000;
        GridView grid = activity.findViewById(R.id.videoListview);
        // A null view with position 2 and id 2 taps Gamma; the selection moves from 0 to 2, which
        // counts as a change and resets the position to 0.
        grid.performItemClick(null, 2, 2);
        assertStartsPlayer(activity);
        assertEquals(2, VideoLibraryActivity.currentIndex);
        assertEquals(path("Gamma"), VideoLibraryActivity.playPath);
        assertTrue(VideoLibraryActivity.isPlayChanged);
        assertEquals(0, VideoLibraryActivity.playedTime);

        // The same entry again keeps its position.
        VideoLibraryActivity.playedTime = 5000;
        grid.performItemClick(null, 2, 2);
        assertStartsPlayer(activity);
        assertFalse(VideoLibraryActivity.isPlayChanged);
        assertEquals(5000, VideoLibraryActivity.playedTime);

        // The play button and the footer each open the player for the current selection.
        activity.findViewById(R.id.play_btn).performClick();
        assertStartsPlayer(activity);
        activity.findViewById(R.id.fooder).performClick();
        assertStartsPlayer(activity);
    }

    @Test
    public void urlPanelSuggestsPrefixesAndPlaysTheTypedAddress() {
        VideoLibraryActivity activity = Robolectric.buildActivity(VideoLibraryActivity.class).setup().get();
        View panel = activity.findViewById(R.id.inputurl_layout);
        EditText input = activity.findViewById(R.id.inputurl);
        // The URL panel starts hidden and url_btn toggles it.
        assertEquals(View.GONE, panel.getVisibility());
        activity.findViewById(R.id.url_btn).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        ListView suggestions = activity.findViewById(R.id.urllist);
        // The suggestion rows come in this order; tapping a row replaces the input with that
        // prefix and puts the cursor at its end.
        String[] prefixes = {"www.", "http://", "rtsp://"};
        for (int i = 0; i < prefixes.length; i++) {
            suggestions.performItemClick(null, i, i);
            assertEquals(prefixes[i], input.getText().toString());
            assertEquals(prefixes[i].length(), input.getSelectionStart());
        }

        input.setText("");
        // Empty input shows the inputurl toast and starts nothing.
        activity.findViewById(R.id.gourl).performClick();
        assertEquals(activity.getString(R.string.inputurl), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity));

        input.setText("http://localhost/clip.mp4");
        // A typed address is stored in the static url, isUrlPlay is set, and the player opens.
        activity.findViewById(R.id.gourl).performClick();
        assertStartsPlayer(activity);
        assertEquals("http://localhost/clip.mp4", VideoLibraryActivity.url);
        assertTrue(VideoLibraryActivity.isUrlPlay);

        activity.findViewById(R.id.url_btn).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void drawerMenuOffersAboutShareRateAndExit() {
        VideoLibraryActivity activity = Robolectric.buildActivity(VideoLibraryActivity.class).setup().get();
        View drawer = activity.findViewById(R.id.left_drawer);
        View menu = activity.findViewById(R.id.menu);
        // The menu button toggles the drawer, first open and then closed.
        menu.performClick();
        assertEquals(View.VISIBLE, drawer.getVisibility());
        menu.performClick();
        assertEquals(View.GONE, drawer.getVisibility());

        ListView items = activity.findViewById(R.id.left_drawer);
        // Drawer rows 0 to 3 are about, share, rate and exit.
        items.performItemClick(null, 0, 0);
        ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.aboutcontext), about.getMessage().toString());

        items.performItemClick(null, 1, 1);
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent in EXTRA_INTENT, which holds the share text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_context), share.getStringExtra(Intent.EXTRA_TEXT));

        items.performItemClick(null, 2, 2);
        Intent rate = nextStarted(activity);
        // The rate row opens a VIEW intent on the store's details URI for the app's package.
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.nimblesoft.equalizervideo.pay", rate.getDataString());

        items.performItemClick(null, 3, 3);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the exit dialog finishes the activity once posted work has run.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesDrawerThenUrlPanelThenSavesAndAsksToExit() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("playPath", path("Beta")).commit();
        VideoLibraryActivity activity = Robolectric.buildActivity(VideoLibraryActivity.class).setup().get();
        // Set after setup, so this is the value the back key must save.
        VideoLibraryActivity.playedTime = 42000;
        activity.findViewById(R.id.menu).performClick();
        // The first back only closes the open drawer.
        pressBack(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.left_drawer).getVisibility());

        activity.findViewById(R.id.url_btn).performClick();
        // The second back closes the URL panel and does not finish the activity.
        pressBack(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.inputurl_layout).getVisibility());
        assertFalse(activity.isFinishing());

        // With nothing left open, back saves playedTime and playPath to the default preferences,
        // clears videoList and shows the exit dialog.
        pressBack(activity);
        assertEquals(42000, PreferenceManager.getDefaultSharedPreferences(activity).getInt("playedTime", 0));
        assertEquals(path("Beta"), PreferenceManager.getDefaultSharedPreferences(activity).getString("playPath", ""));
        assertNull(VideoLibraryActivity.videoList);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());

        // Cancelled, the next back saves and asks again.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A new position here shows that every back press saves again, not only the first one.
        VideoLibraryActivity.playedTime = 43000;
        pressBack(activity);
        assertEquals(43000, PreferenceManager.getDefaultSharedPreferences(activity).getInt("playedTime", 0));
        exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        // Confirming this time finishes the activity.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
