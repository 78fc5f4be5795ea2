/*
 * Plays one entry of the shared list VideoLibraryActivity.videoList at
 * VideoLibraryActivity.currentIndex through a single MediaPlayer, then repeats it or moves on when
 * it completes. play() always releases any earlier player before building a new one, so at most
 * one player exists, and player is null whenever nothing is loaded. The public controls reach the
 * running service through the static instance, which is set in onCreate and cleared in onDestroy;
 * when no service runs they have nothing to call. currentIndex and playedTime are static state
 * that this service shares with the library and player screens, and it changes both.
 */
package com.fenvaro.videolibrary.ui.player.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;
import java.util.List;

import kx.com.app.equalizer.video.VideoInfo;
import kx.com.app.equalizer.video.VideoLibraryActivity;
import kx.com.app.equalizer.video.VideoPlayerActivity;

/**
 * Plays the audio of the library's current entry (VideoLibraryActivity.videoList and
 * currentIndex) in the background. NotificationReceiver hands it the notification's actions.
 */
public class AudioPlayService extends Service implements MediaPlayer.OnCompletionListener {
    /**
     * The fully qualified class name plus a dot prefixes every action, so getActionPause() yields
     * the class name followed by ".PAUSE" and no other sender's actions can match.
     */
    private static final String ACTION = AudioPlayService.class.getName() + ".";
    /**
     * Holds the one live service between onCreate and onDestroy; callers must check for null.
     */
    private static AudioPlayService instance;

    /**
     * Package-private, and the test in the same package reads it directly; null means no entry is
     * loaded.
     */
    MediaPlayer player;
    /**
     * True repeats the entry when it completes; false goes on through the list.
     */
    private boolean loopOne = false;

    /**
     * The running service, or null when none runs.
     */
    public static AudioPlayService getInstance() {
        return instance;
    }

    public static String getActionPause() {
        return ACTION + "PAUSE";
    }

    public static String getActionPlay() {
        return ACTION + "PLAY";
    }

    public static String getActionPrevious() {
        return ACTION + "PREVIOUS";
    }

    public static String getActionNext() {
        return ACTION + "NEXT";
    }

    public static String getActionClose() {
        return ACTION + "CLOSE";
    }

    public static String getActionExit() {
        return ACTION + "EXIT";
    }

    public static String getActionOpenPlayer() {
        return ACTION + "OPEN_PLAYER";
    }

    public static String getActionLoopMode() {
        return ACTION + "LOOP_MODE";
    }

    public static String getActionRename() {
        return ACTION + "RENAME";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start command leaves a loaded or playing entry alone instead of restarting it
        // from the beginning.
        if (player == null) {
            play();
        }
        // If the system kills the service, it is not recreated; a new start command is needed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        close();
        instance = null;
        super.onDestroy();
    }

    /**
     * Starts the current entry from its beginning; nothing when the list is empty.
     */
    private void play() {
        // Releasing first keeps a single player even when play() is called while another entry is
        // playing.
        close();
        List<VideoInfo> list = VideoLibraryActivity.videoList;
        if (list == null || list.isEmpty()) {
            return;
        }
        player = new MediaPlayer();
        // Playback begins only after the asynchronous prepare finishes, so the caller returns
        // before any sound starts.
        player.setOnPreparedListener(MediaPlayer::start);
        player.setOnCompletionListener(this);
        try {
            // currentIndex is not range-checked here; an out-of-range index throws
            // IndexOutOfBoundsException, which the RuntimeException branch catches.
            player.setDataSource(list.get(VideoLibraryActivity.currentIndex).getPath());
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // On a bad path or index the player ends up null, so a later setPlaying(true) tries
            // the current entry again.
            close();
        }
    }

    /**
     * With no player, true starts the current entry from its beginning and false does nothing;
     * with a player, false pauses only while it plays and true resumes at the kept position.
     */
    public void setPlaying(boolean playing) {
        if (player == null) {
            if (playing) {
                play();
            }
        } else if (playing) {
            player.start();
        } else if (player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Wraps backward as the player's previous button does.
     */
    public void playPrevious() {
        step(-1);
    }

    /**
     * Wraps around as the player's next button does.
     */
    public void playNext() {
        step(1);
    }

    private void step(int delta) {
        List<VideoInfo> list = VideoLibraryActivity.videoList;
        if (list == null || list.isEmpty()) {
            return;
        }
        int count = list.size();
        // Adding count keeps the dividend non-negative, because Java's % keeps the sign of its
        // left operand; with 3 entries, index 0 and delta -1 give (0 - 1 + 3) % 3 = 2, and index 2
        // with delta 1 gives (2 + 1 + 3) % 3 = 0. The wrap holds only while currentIndex already
        // lies in [0, count).
        VideoLibraryActivity.currentIndex = (VideoLibraryActivity.currentIndex + delta + count) % count;
        // The new entry always starts at position 0; the old position is not kept.
        play();
    }

    /**
     * Stops playing; the service stays.
     */
    public void close() {
        if (player != null) {
            // release frees the player's native resources; setting null afterwards is what the
            // other methods test to see that nothing is loaded.
            player.release();
            player = null;
        }
    }

    public void exit() {
        close();
        // stopSelf leads to onDestroy, which calls close again; that second call finds player null
        // and does nothing.
        stopSelf();
    }

    /**
     * Hands the position on to the video player, which seeks to playedTime on resume.
     */
    public void openPlayer() {
        if (player != null) {
            // The position in milliseconds has to be read before close, because a released player
            // can no longer be queried; with no player, playedTime keeps its previous value.
            VideoLibraryActivity.playedTime = player.getCurrentPosition();
            close();
        }
        // NEW_TASK is needed because a service is not an activity context.
        startActivity(new Intent(this, VideoPlayerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void changeLoopMode() {
        loopOne = !loopOne;
    }

    /**
     * The list entry that was video now lives at newPath; if it is the one playing, it starts again
     * from there.
     */
    public void rename(VideoInfo video, String newPath) {
        List<VideoInfo> list = VideoLibraryActivity.videoList;
        if (video == null || newPath == null || list == null) {
            return;
        }
        // Entries are matched by path, and every entry with that path is moved, not only the
        // first.
        for (int i = 0; i < list.size(); i++) {
            VideoInfo entry = list.get(i);
            if (entry.getPath().equals(video.getPath())) {
                entry.setPath(newPath);
                // Only the entry at currentIndex restarts, and only if a player exists, so a
                // closed player stays closed after a rename.
                if (i == VideoLibraryActivity.currentIndex && player != null) {
                    play();
                }
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // loopOne replays the same index in a fresh player; otherwise playNext goes on and wraps
        // from the last entry to 0.
        if (loopOne) {
            play();
        } else {
            playNext();
        }
    }
}
