/*
 * Robolectric tests that start VideoPlayerActivity either from a tap in the library grid or from
 * an intent, fire the surface callbacks by hand, and then check the newest MediaPlayer through
 * ShadowMediaPlayer. The player's controls and effects panel live in separate windows, so views
 * are looked up across all window roots rather than in the activity's content. Tests also pass
 * state through static fields of VideoLibraryActivity (currentIndex, playedTime, url, isUrlPlay).
 * That means setting those fields before play() decides what the player opens and where it seeks.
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
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.PresetReverb;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nimblesoft.equalizervideo.pay.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kx.com.app.equalizer.video.view.VideoView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlatEqualizerShadow.class)
public class VideoPlayerActivityTest {
    /**
     * A new folder per test; setUp fills it and path() resolves names against it.
     */
    @Rule
    public TemporaryFolder videos = new TemporaryFolder();
    /** Every MediaPlayer the program creates, newest last. */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Kept so tests can drive pause, resume, stop and destroy on the same activity that play()
     * built.
     */
    private ActivityController<VideoPlayerActivity> controller;
    private VideoPlayerActivity activity;

    /** Three one-minute videos on the device, a, b and c. */
    @Before
    public void setUp() throws IOException {
        // The field is static and so outlives a single test; it is cleared so an earlier test's
        // pause cannot leave this one's player paused.
        VideoPlayerActivity.isPaused = false;
        videos(videos, "a", "b", "c");
        // Every data source reports a 60000 ms duration and a 0 ms prepare delay, so prepare
        // completes on the first idle and 61 s of looper time always reaches completion.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Players are recorded in creation order, which lets player() take the one the activity
        // made last, e.g. after next/previous or a restart.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * Gives the absolute path of name.mp4 in the test folder; plays() and the URL tests compare
     * data sources built from it.
     */
    private String path(String name) {
        return new File(videos.getRoot(), name + ".mp4").getAbsolutePath();
    }

    /** Taps the library's grid cell and returns the intent that it starts. */
    private static Intent tapInLibrary(int position) {
        // A fresh library activity each call; the click passes a null view and uses the position
        // as the row id too.
        VideoLibraryActivity library = Robolectric.buildActivity(VideoLibraryActivity.class).setup().get();
        ((GridView) library.findViewById(R.id.videoListview)).performItemClick(null, position, position);
        // Only reads the intent the library asked for; the player itself is not started here, so
        // tests can change statics before play().
        return shadowOf(library).getNextStartedActivity();
    }

    /** Starts the player as the platform does, with its surface coming up, and lets it prepare. */
    private VideoPlayerActivity play(Intent intent) {
        // setup() runs create, start, resume and visible, but the fake surface does not call back
        // by itself, hence the loop below.
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        activity = controller.get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(videoView()).getFakeSurfaceHolder();
        // The callbacks are copied first, since a callback may add or remove callbacks while the
        // list is being walked.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // A surface change with a 0x0 size follows creation, matching the order the platform uses.
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 0, 0);
        idle();
        return activity;
    }

    /**
     * Sends surfaceDestroyed to every callback; per the effects test, this is when the video view
     * saves its effect values.
     */
    private void destroySurface() {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(videoView()).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceDestroyed(holder);
        }
    }

    private VideoView videoView() {
        return activity.findViewById(R.id.vv);
    }

    /**
     * Throws IndexOutOfBoundsException if the program has not yet created a player.
     */
    private MediaPlayer player() {
        return players.get(players.size() - 1);
    }

    /**
     * True only if the newest player is running and its source equals the one built from that
     * file's URI; a paused or different file gives false.
     */
    private boolean plays(String name) {
        return player().isPlaying() && shadowOf(player()).getDataSource()
                .equals(DataSource.toDataSource(activity, Uri.parse(path(name))));
    }

    /**
     * Searches every window root in order and returns the first view with that id, failing the
     * test with the id when no window has it.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T findInPopups(int id) {
        for (View root : windowRoots()) {
            View view = root.findViewById(id);
            if (view != null) {
                return (T) view;
            }
        }
        throw new AssertionError("no view " + id);
    }

    /**
     * Lists the root view of every window registered with WindowManagerGlobal, which includes
     * popup windows as well as the activity's own.
     */
    private static List<View> windowRoots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            roots.add(windows.getRootView(name));
        }
        return roots;
    }

    /**
     * Reads the private field "reverb" of the video view by reflection; the caller chooses the
     * type, and the result is null once effects are switched off.
     */
    @SuppressWarnings("unchecked")
    private <T> T reverbEngine() {
        return (T) ReflectionHelpers.getField(videoView(), "reverb");
    }

    @Test
    public void theChosenEntryPlaysWithItsBarAndLabels() {
        play(tapInLibrary(1));
        assertTrue(plays("b"));
        SeekBar bar = findInPopups(R.id.seekbar);
        // The bar's maximum equals the 60000 ms duration given in setUp, so progress is in
        // milliseconds.
        assertEquals(60000, bar.getMax());
        assertEquals("00:01:00", ((TextView) findInPopups(R.id.duration)).getText().toString());
        assertEquals(R.drawable.pause, resourceOf(findInPopups(R.id.button3)));

        // After 2500 ms of playback, the elapsed label drops the partial second and shows
        // 00:00:02.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertTrue(bar.getProgress() >= 2000);
        assertEquals("00:00:02", ((TextView) findInPopups(R.id.has_played)).getText().toString());
    }

    @Test
    public void nextAndPreviousWrapAndCompletionPlaysTheNext() {
        // Starts on c (index 2). button4 moves forward and wraps 2→0; button2 moves back and wraps
        // 0→2.
        play(tapInLibrary(2));
        ((View) findInPopups(R.id.button4)).performClick();
        idle();
        assertEquals(0, VideoLibraryActivity.currentIndex);
        assertTrue(plays("a"));
        ((View) findInPopups(R.id.button2)).performClick();
        idle();
        assertEquals(2, VideoLibraryActivity.currentIndex);
        assertTrue(plays("c"));

        // 61 s passes the 60 s end of c; completion then advances the index, wrapping from 2 to 0
        // and playing a.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(0, VideoLibraryActivity.currentIndex);
        assertTrue(plays("a"));
    }

    @Test
    public void theSavedPositionIsSoughtOnResume() {
        Intent intent = tapInLibrary(0);
        // Set after the tap but before play(), so the player seeks to it when it starts.
        VideoLibraryActivity.playedTime = 15000;
        play(intent);
        assertTrue(player().getCurrentPosition() >= 15000);

        // Pausing stores the current position back into playedTime; the test then overwrites it to
        // show that resume seeks to whatever value is stored.
        controller.pause();
        assertFalse(player().isPlaying());
        assertTrue(VideoLibraryActivity.playedTime >= 15000);
        VideoLibraryActivity.playedTime = 30000;
        controller.resume();
        idle();
        assertEquals(30000, player().getCurrentPosition());
    }

    @Test
    public void aTypedAddressPlaysOnce() {
        VideoLibraryActivity.url = path("c");
        // isUrlPlay makes the player open url instead of a library entry; the assertion below
        // shows the flag is cleared once used.
        VideoLibraryActivity.isUrlPlay = true;
        play(new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class));
        assertTrue(plays("c"));
        assertFalse(VideoLibraryActivity.isUrlPlay);
    }

    @Test
    public void anAddressThatCannotBeOpenedLeavesTheSavedEffectsAlone() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("vol_lev_video", 80).commit();
        VideoLibraryActivity.url = "http://localhost/missing.mp4";
        VideoLibraryActivity.isUrlPlay = true;
        // setDataSource on this address throws IOException, so preparation never succeeds.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(VideoLibraryActivity.url)), new IOException("not found"));
        play(new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class));
        // Destroying the surface after the failed start must not overwrite the stored volume level
        // of 80 with a default.
        destroySurface();
        assertEquals(80, PreferenceManager.getDefaultSharedPreferences(activity).getInt("vol_lev_video", 0));
    }

    @Test
    public void aVideoFromAnotherAppPlaysAlone() {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(path("b"))), "video/mp4");
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(view, 0);
        // Depends on the manifest declaring VideoPlayerActivity for VIEW of video/mp4, and on it
        // being the first match.
        assertEquals(VideoPlayerActivity.class.getName(), handlers.get(0).activityInfo.name);

        play(view);
        assertTrue(player().isPlaying());
        assertEquals(DataSource.toDataSource(activity, view.getData()), shadowOf(player()).getDataSource());
        // With no library list behind the video, next and previous are hidden.
        assertEquals(View.GONE, ((View) findInPopups(R.id.button2)).getVisibility());
        assertEquals(View.GONE, ((View) findInPopups(R.id.button4)).getVisibility());

        // No library list: at its end the player closes.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    private int controlsWidth() {
        // The controls' window width, which a tap sets to 0 to hide the controls and restores to
        // its earlier value to show them.
        return findInPopups(R.id.button1).getRootView().getLayoutParams().width;
    }

    /** Whether the controls' window has a height and play/pause in it a visible area. */
    private boolean controlsShown() {
        View playPause = findInPopups(R.id.button3);
        return playPause.getRootView().getHeight() > 0 && playPause.getGlobalVisibleRect(new Rect());
    }

    private void tap() {
        // Sends a down and an up at (100, 100), 50 ms apart, then runs 500 ms of looper time so
        // the show/hide toggle settles.
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private boolean keyUp(int keyCode) {
        // Calls onKeyUp directly, skipping key dispatch and any onKeyDown handling.
        return activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void controlsPlayPauseSeekFullscreenTapAndLock() {
        play(tapInLibrary(0));
        ImageView playPause = findInPopups(R.id.button3);
        playPause.performClick();
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.play, resourceOf(playPause));
        playPause.performClick();
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.pause, resourceOf(playPause));

        SeekBar bar = findInPopups(R.id.seekbar);
        // Fires the listener with fromUser true, as a drag would; the player should then be at
        // 20000 ms or later.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 20000, true);
        idle();
        assertTrue(player().getCurrentPosition() >= 20000);

        ImageView fullscreen = findInPopups(R.id.button1);
        fullscreen.performClick();
        assertEquals(R.drawable.browser_exit_fullscreen, resourceOf(fullscreen));
        // In full screen, the video view's width equals the display width.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, videoView().getLayoutParams().width);
        fullscreen.performClick();
        assertEquals(R.drawable.browser_enter_fullscreen_n, resourceOf(fullscreen));

        int shown = controlsWidth();
        assertTrue(shown > 0);
        assertTrue(controlsShown());
        tap();
        assertEquals(0, controlsWidth());
        assertFalse(controlsShown());
        tap();
        assertEquals(shown, controlsWidth());
        assertTrue(controlsShown());

        // MENU toggles the lock. While locked, BACK and DPAD_CENTER are consumed (true) and the
        // activity stays open; after unlocking, BACK finishes it.
        keyUp(KeyEvent.KEYCODE_MENU);
        assertEquals(activity.getString(R.string.lock), ShadowToast.getTextOfLatestToast());
        assertTrue(keyUp(KeyEvent.KEYCODE_BACK));
        assertTrue(keyUp(KeyEvent.KEYCODE_DPAD_CENTER));
        assertFalse(activity.isFinishing());
        keyUp(KeyEvent.KEYCODE_MENU);
        assertEquals(activity.getString(R.string.unlock), ShadowToast.getTextOfLatestToast());
        keyUp(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPlaybackErrorStopsAndShowsTheErrorDialog() {
        play(tapInLibrary(0));
        // Reports an unknown error as the platform would, with extra 0.
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(player().isPlaying());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.errortitle), shadowOf(error).getTitle().toString());
        // Pressing the dialog's positive button finishes the player.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void soundEffectsPanelSetsSavesAndReadsBackTheValues() {
        play(tapInLibrary(0));
        ((View) findInPopups(R.id.button5)).performClick();
        SeekBar bass = findInPopups(R.id.barBass);
        SeekBar virtualizer = findInPopups(R.id.bar6);
        SeekBar volume = findInPopups(R.id.barVulume);
        SeekBar balance = findInPopups(R.id.panseekBar);
        TextView reverb = findInPopups(R.id.presetreverb);
        String[] presets = activity.getResources().getStringArray(R.array.preset_valune);
        // Fresh preferences give these defaults: bass and virtualizer 500, volume and balance 50,
        // and the first reverb preset.
        assertEquals(500, bass.getProgress());
        assertEquals(500, virtualizer.getProgress());
        assertEquals(50, volume.getProgress());
        assertEquals(50, balance.getProgress());
        assertEquals(presets[0], reverb.getText().toString());

        SeekBar band2 = findInPopups(R.id.bar2);
        assertEquals(3000, band2.getMax());
        assertEquals(1500, band2.getProgress());
        // Band bars run from 0 to 3000 with 1500 as flat, so the level is progress minus 1500:
        // 2100 − 1500 = 600 for band index 1.
        band2.setProgress(2100);
        assertEquals(600, videoView().getBandLevel(1));
        bass.setProgress(800);
        virtualizer.setProgress(300);
        volume.setProgress(70);
        balance.setProgress(20);
        assertEquals(800, videoView().getBassStrength());
        assertEquals(300, videoView().getVirtualizerStrength());
        assertEquals(70, videoView().getVolumeLevel());
        assertEquals(20, videoView().getVolumePan());
        reverb.performClick();
        // Choosing item 3 sets preset 3 on both the video view and the PresetReverb engine, and
        // the label shows presets[3].
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(3, videoView().getReverbPreset());
        assertEquals(3, this.<PresetReverb>reverbEngine().getPreset());
        assertEquals(presets[3], reverb.getText().toString());

        ToggleButton effects = findInPopups(R.id.effect_button);
        // Turning effects off releases the reverb engine, disables every bar and switches the
        // reverb background to the off drawable; turning them on enables the bars again.
        effects.performClick();
        assertNull(reverbEngine());
        for (int id : new int[]{R.id.bar1, R.id.bar2, R.id.bar3, R.id.bar4, R.id.bar5, R.id.bar6,
                R.id.barBass, R.id.barVulume, R.id.panseekBar}) {
            assertFalse(((View) findInPopups(id)).isEnabled());
        }
        assertEquals(R.drawable.preset_0ff, shadowOf(reverb.getBackground()).getCreatedFromResId());
        effects.performClick();
        assertTrue(bass.isEnabled());
        assertEquals(R.drawable.presetreverb, shadowOf(reverb.getBackground()).getCreatedFromResId());

        // The surface going away saves the values; the next player reads them back.
        destroySurface();
        // The activity is fully torn down, so the values read back below come only from saved
        // preferences, e.g. bassLevel_video = 800.
        controller.pause().stop().destroy();
        assertEquals(800, PreferenceManager.getDefaultSharedPreferences(activity).getInt("bassLevel_video", 0));
        play(tapInLibrary(1));
        assertEquals(600, videoView().getBandLevel(1));
        assertEquals(800, videoView().getBassStrength());
        assertEquals(300, videoView().getVirtualizerStrength());
        assertEquals(70, videoView().getVolumeLevel());
        assertEquals(20, videoView().getVolumePan());
        assertEquals(3, videoView().getReverbPreset());
    }
}
