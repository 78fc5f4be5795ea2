/*
 * Robolectric tests that drive AudioPlayService only through broadcasts to NotificationReceiver
 * and then check the service's player, the shared library index and the activities started. setUp
 * fills VideoLibraryActivity's static list with three entries and registers 60-second media for
 * every path the service may load, including the rename target. Each test starts the service and
 * idles the main looper so the asynchronous prepare completes, and tearDown destroys the service
 * if it still runs.
 */
package com.fenvaro.videolibrary.ui.player.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.fenvaro.videolibrary.ui.player.receiver.NotificationReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import kx.com.app.equalizer.video.VideoInfo;
import kx.com.app.equalizer.video.VideoLibraryActivity;
import kx.com.app.equalizer.video.VideoPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NotificationActionsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<AudioPlayService> controller;

    @Before
    public void setUp() {
        // Index 0 means the service starts on entry "a".
        VideoLibraryActivity.videoList = new ArrayList<>(Arrays.asList(video("a"), video("b"), video("c")));
        VideoLibraryActivity.currentIndex = 0;
        for (String name : new String[]{"a", "b", "c", "a2"}) {
            // ShadowMediaPlayer needs registered media info for each data source; 60000 ms is the
            // duration and 0 the preparation delay, so prepare completes on the next idle.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/videos/" + name + ".mp4"),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    @After
    public void tearDown() {
        // The exit test destroys the service itself, so destroying it again here is skipped.
        if (AudioPlayService.getInstance() != null) {
            controller.destroy();
        }
    }

    private static VideoInfo video(String name) {
        // Duration 60000 matches the registered media, and the path is the one registered in
        // setUp.
        return new VideoInfo(name.hashCode(), name, null, null, name + ".mp4", "video/mp4",
                "/videos/" + name + ".mp4", 1000, 60000);
    }

    private AudioPlayService startService() {
        // startCommand runs onStartCommand, which calls play(); idling then lets prepare finish
        // and its listener start playback.
        controller = Robolectric.buildService(AudioPlayService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private void send(String action) {
        // setClass makes the broadcast explicit to NotificationReceiver, and idling delivers it
        // before the next assertion.
        app.sendBroadcast(new Intent(action).setClass(app, NotificationReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean playing(AudioPlayService service, String name) {
        // Identifies the current entry by the player's data source; this fails if player is null.
        return shadowOf(service.player).getDataSource()
                .equals(DataSource.toDataSource("/videos/" + name + ".mp4"));
    }

    @Test
    public void actionsDrivePlayback() {
        AudioPlayService service = startService();
        assertTrue(service.player.isPlaying());
        assertTrue(playing(service, "a"));

        send(AudioPlayService.getActionPause());
        assertFalse(service.player.isPlaying());
        send(AudioPlayService.getActionPlay());
        assertTrue(service.player.isPlaying());

        send(AudioPlayService.getActionPrevious());
        // Previous from index 0 wraps around: (0 - 1 + 3) % 3 = 2, entry "c".
        assertEquals(2, VideoLibraryActivity.currentIndex);
        assertTrue(playing(service, "c"));
        send(AudioPlayService.getActionNext());
        // Next from index 2 wraps around: (2 + 1 + 3) % 3 = 0, entry "a", again playing from its
        // beginning.
        assertEquals(0, VideoLibraryActivity.currentIndex);
        assertTrue(playing(service, "a"));
        assertTrue(service.player.isPlaying());

        send(AudioPlayService.getActionClose());
        // Close releases the player but keeps the service running as the live instance.
        assertNull(service.player);
        assertSame(service, AudioPlayService.getInstance());

        // With no player, openPlayer only starts VideoPlayerActivity and leaves playedTime as it
        // was.
        send(AudioPlayService.getActionOpenPlayer());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void loopModeRepeatsTheEntryOrGoesOn() {
        AudioPlayService service = startService();
        // 61 seconds covers the 60-second clip, so onCompletion fires; loop mode is off, so
        // playback moves on to index 1.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(1, VideoLibraryActivity.currentIndex);

        // The toggle turns repeat-one on, so the next completion replays index 1.
        send(AudioPlayService.getActionLoopMode());
        MediaPlayer before = service.player;
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(1, VideoLibraryActivity.currentIndex);
        // Replaying builds a new MediaPlayer, so the object identity changes even though the index
        // stays 1.
        assertNotSame(before, service.player);
        assertTrue(service.player.isPlaying());
    }

    @Test
    public void renameMovesTheEntryToItsNewPath() {
        AudioPlayService service = startService();
        Intent rename = new Intent(AudioPlayService.getActionRename()).setClass(app, NotificationReceiver.class);
        // Each of these two broadcasts carries only one of the two extras, and the assertion below
        // shows the entry keeps its old path.
        app.sendBroadcast(new Intent(rename).putExtra("rename", "/videos/a2.mp4"));
        app.sendBroadcast(new Intent(rename).putExtra("rename_video", video("a")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/videos/a.mp4", VideoLibraryActivity.videoList.get(0).getPath());

        // With both extras, entry 0 is renamed; it is the current entry and a player exists, so
        // playback restarts on the new path.
        app.sendBroadcast(new Intent(rename).putExtra("rename", "/videos/a2.mp4").putExtra("rename_video", video("a")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/videos/a2.mp4", VideoLibraryActivity.videoList.get(0).getPath());
        assertTrue(playing(service, "a2"));
        assertTrue(service.player.isPlaying());
    }

    @Test
    public void exitEndsTheServiceAndLaterActionsAreDropped() {
        AudioPlayService service = startService();
        send(AudioPlayService.getActionExit());
        assertNull(service.player);
        // The shadow records stopSelf; only the destroy that follows runs onDestroy and clears the
        // instance.
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertNull(AudioPlayService.getInstance());

        // With no live service, every action, including an unknown one, must be a no-op: no
        // service is started, no activity opens and the index stays at 0.
        for (String action : new String[]{AudioPlayService.getActionPause(), AudioPlayService.getActionPlay(),
                AudioPlayService.getActionPrevious(), AudioPlayService.getActionNext(),
                AudioPlayService.getActionClose(), AudioPlayService.getActionExit(),
                AudioPlayService.getActionOpenPlayer(), AudioPlayService.getActionLoopMode(),
                AudioPlayService.getActionRename(), "unknown"}) {
            send(action);
        }
        // A null intent is delivered directly, which a broadcast cannot carry.
        new NotificationReceiver().onReceive(app, null);
        assertNull(AudioPlayService.getInstance());
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, VideoLibraryActivity.currentIndex);
    }
}
