/*
 * Keeps an ongoing notification with play/pause, next and close controls for the shared
 * VideoPlayerManager player, so video can go on playing with no screen showing it. onCreate builds
 * six package-prefixed action names and registers VideoActionReceiver for them. showNotification
 * builds the RemoteViews, wires PendingIntents that broadcast those same actions, posts the
 * notification and moves the service to the foreground. playNextTrack, togglePlayPauseState and
 * updatePlayIcon then edit the shared remoteViews and re-post the same notification object, and
 * they skip that step until showNotification has run. saveProgress stores the current position,
 * play count and percent in the media database on a disk executor, and saves the last-played video
 * in preferences.
 */
package com.fenvaro.video.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;

import unnamed.AppExecutors;
import unnamed.CompatNotification;
import unnamed.ContextResources;
import unnamed.ImageLoader;
import unnamed.ImageRequest;
import unnamed.MediaItem;
import unnamed.NotificationCoverTarget;
import unnamed.PlayerBroadcasts;
import unnamed.PreferenceHelper;
import unnamed.PrivateVideo;
import unnamed.SleepCountDownTimer;
import unnamed.VideoActionReceiver;
import unnamed.VideoDrawables;
import unnamed.VideoItem;
import unnamed.VideoLayouts;
import unnamed.VideoPlayerManager;
import unnamed.VideoViewIds;

public class VideoPlayBackgroundService extends Service {


    // Also used as the notification id.
    public final int notificationColor = 0xff001300;

    /**
     * Full action names, set in onCreate from the package name. They are static so they can be
     * read without an instance, and they stay null until onCreate has run once.
     */
    public static String playPauseAction;
    public static String playNextAction;
    public static String exitAction;
    public static String notificationClickAction;
    public static String stopPlayBackAction;
    public static String updatePlayAction;


    /**
     * These are shared by the notification-updating methods. Each of them changes these views and
     * then re-posts the same notification object. All four fields stay null until showNotification
     * assigns them.
     */
    public RemoteViews remoteViews;
    public Notification notification;
    public NotificationManager notificationManager;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it receives the actions only while
     * the service exists.
     */
    public BroadcastReceiver receiver;
    /**
     * onDestroy releases the shared player only while this is false.
     */
    public boolean playerPaused;

    /**
     * Returned from onBind. Bound clients call getService on it to reach this instance directly.
     */
    public PlayBackgroundBinder binder = new PlayBackgroundBinder();

    public long timerMillis = 0;
    /**
     * Holds the running sleep timer. startSleepTimer cancels the old timer before replacing it,
     * and onDestroy cancels and clears it.
     */
    public CountDownTimer timer;

    /**
     * While true, updatePlayIcon leaves the icon alone, and onDestroy saves the position before
     * the player is released.
     */
    public boolean sleepTimerActive;

    public VideoPlayBackgroundService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Each name is the package name plus a suffix, e.g. package a.b gives
        // a.b.VIDEO_PLAY_PAUSE. The PendingIntents in showNotification broadcast exactly these
        // strings, so the filter below must list the same six.
        playPauseAction = getPackageName() + ".VIDEO_PLAY_PAUSE";
        playNextAction = getPackageName() + ".VIDEO_PLAY_NEXT";
        exitAction = getPackageName() + ".VIDEO_EXIT";
        notificationClickAction = getPackageName() + ".VIDEO_NOTIFICATION_CLICK";
        stopPlayBackAction = getPackageName() + ".VIDEO_STOP_PLAY_BACK";
        updatePlayAction = getPackageName() + ".VIDEO_UPDATE_PLAY";

        receiver = new VideoActionReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(playPauseAction);
        filter.addAction(playNextAction);
        filter.addAction(exitAction);
        filter.addAction(notificationClickAction);
        filter.addAction(stopPlayBackAction);
        filter.addAction(updatePlayAction);
        // The registration lasts for the service's lifetime and is undone only in onDestroy.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the ongoing notification, which only exists once showNotification has created
        // the manager.
        if (null != notificationManager)
            notificationManager.cancelAll();

        unregisterReceiver(receiver);

        if (null != timer) {
            timer.cancel();
            timer = null;
        }

        // The position is read here, before release runs below, while the player can still report
        // it.
        if (sleepTimerActive) {
            saveProgress(VideoPlayerManager.getInstance(getApplicationContext()).getCurrentPosition());
        }

        if (!playerPaused) {
            VideoPlayerManager.getInstance(getApplicationContext()).release();
        }
    }

    /**
     * Does nothing until showNotification has built the notification. It first saves the position
     * of the video being left, then moves to the next index with wrap-around. Any exception is
     * logged and swallowed.
     */
    public final void playNextTrack() {
        try {
            if (null != notification && null != notificationManager) {
                saveProgress(VideoPlayerManager.getInstance(getApplicationContext()).getCurrentPosition());

                int index = VideoPlayerManager.getInstance(getApplicationContext()).getCurrentIndex();
                // With 3 items, index 0 becomes 1, and index 2 (the last) wraps to 0.
                if (index < VideoPlayerManager.getInstance(getApplicationContext()).getMediaItems().size() - 1) {
                    index++;
                } else {
                    index = 0;
                }

                VideoPlayerManager.getInstance(getApplicationContext()).setCurrentIndex(index);

                // The title comes from getMediaItems and the thumbnail below from getVideos, both
                // read at the new index. The pause icon matches what showNotification shows while
                // playing.
                remoteViews.setTextViewText(VideoViewIds.tv_title, VideoPlayerManager.getInstance(getApplicationContext()).getMediaItems().get(index).getTitle());
                remoteViews.setImageViewResource(VideoViewIds.iv_play, VideoDrawables.ic_pause_black_24dp);

                // notificationColor is passed in as the notification id, matching the notify call
                // below.
                NotificationCoverTarget target = new NotificationCoverTarget(getApplicationContext(),
                        VideoViewIds.iv_cover, remoteViews, notification, notificationColor);

                // The placeholder is the play icon tinted with SRC_IN, so every opaque pixel takes
                // the grey colour.
                Drawable drawable = ContextResources.getDrawable(this, VideoDrawables.ic_play_arrow_black_24dp);
                drawable.setColorFilter(0xffaeaeae, PorterDuff.Mode.SRC_IN);
                ImageRequest requestBuilder = ImageLoader
                        .with(getApplicationContext())
                        .asBitmap();
                requestBuilder
                        .load(VideoPlayerManager.getInstance(getApplicationContext()).getVideos().get(index).getThumbnailPath());
                requestBuilder
                        .centerCrop()
                        .dontAnimate()
                        .placeholder(drawable)
                        .into(target);

                notificationManager.notify(notificationColor, notification);
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }

    }

    /**
     * Rebuilds the views, the channel and the notification on every call, replacing the shared
     * fields, and ends by making the service a foreground service.
     */
    public final void showNotification() {
        remoteViews =
                new RemoteViews(getPackageName(), VideoLayouts.layout_notification_audio);

        MediaItem track = VideoPlayerManager.getInstance(getApplicationContext()).getCurrentMediaItem();
        // getTrackTitle falls back to a Uri or path name when the item has no title.
        String title = getTrackTitle(track);
        int index = VideoPlayerManager.getInstance(getApplicationContext()).getCurrentIndex();

        remoteViews.setTextViewText(VideoViewIds.tv_title, title);

        // The button icon mirrors the player state at build time: pause while playing, play
        // otherwise.
        if (VideoPlayerManager.getInstance(getApplicationContext()).isPlaying()) {
            remoteViews.setImageViewResource(VideoViewIds.iv_play, VideoDrawables.ic_pause_black_24dp);
        } else {
            remoteViews.setImageViewResource(VideoViewIds.iv_play, VideoDrawables.ic_play_arrow_black_24dp);
        }

        Intent playIntent = new Intent(playPauseAction);
        // All four PendingIntents use request code 0. They stay distinct because their actions
        // differ, and FLAG_UPDATE_CURRENT reuses any existing match.
        PendingIntent playPending = PendingIntent.getBroadcast(this, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(VideoViewIds.iv_play, playPending);

        Intent nextIntent = new Intent(playNextAction);
        PendingIntent nextPending = PendingIntent.getBroadcast(this, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(VideoViewIds.iv_next, nextPending);

        Intent exitIntent = new Intent(exitAction);
        PendingIntent exitPending = PendingIntent.getBroadcast(this, 0, exitIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(VideoViewIds.iv_close, exitPending);

        Intent clickIntent = new Intent(notificationClickAction);
        // Used as the content intent, so a tap on the notification body broadcasts
        // notificationClickAction.
        PendingIntent clickPending = PendingIntent.getBroadcast(this, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String videoChannel = getPackageName() + ".videoChannel";
        // Notification channels exist only from API 26. Creating one again with the same id on
        // later calls is allowed, and the low importance keeps it quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel(videoChannel, "VideoBackground",
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);

        }
        CompatNotification.Builder builder = new CompatNotification.Builder(this, videoChannel);
        builder.setContent(remoteViews);
        builder.setContentIntent(clickPending);
        builder.setSmallIcon(VideoDrawables.ic_small_icon);
        builder.setContentTitle("video");
        builder.setAutoCancel(false);
        // Ongoing and not auto-cancelled, so the notification stays until the service cancels it.
        builder.setOngoing(true);
        notification = builder.build();

        NotificationCoverTarget target = new NotificationCoverTarget(getApplicationContext(),
                VideoViewIds.iv_cover, remoteViews, notification, notificationColor);
        // This path, read at the current index, decides where the cover image comes from.
        String path = VideoPlayerManager.getInstance(getApplicationContext()).getMediaItems().get(index).getPath();

        Drawable drawable = ContextResources.getDrawable(this, VideoDrawables.ic_play_arrow_black_24dp);
        drawable.setColorFilter(0xffaeaeae, PorterDuff.Mode.SRC_IN);
        // Any path containing "http" is treated as a stream, which also covers "https". Its cover
        // is just the play icon, and the next button is hidden.
        if ((null != path) && (path.toLowerCase().contains("http") || path.toLowerCase().contains("https"))) {
            ImageRequest requestBuilder = ImageLoader
                    .with(getApplicationContext())
                    .asBitmap();
            requestBuilder
                    .load(VideoDrawables.ic_play_arrow_black_24dp)
                    .placeholder(drawable)
                    .into(target);
            remoteViews.setViewVisibility(VideoViewIds.iv_next, View.GONE);
        } else if (null != track.getUri()) {
            ImageRequest requestBuilder = ImageLoader
                    .with(getApplicationContext())
                    .asBitmap();
            requestBuilder
                    .load(track.getUri())
                    .placeholder(drawable)
                    .into(target);
            remoteViews.setViewVisibility(VideoViewIds.iv_next, View.GONE);
        } else {
            ImageRequest requestBuilder = ImageLoader
                    .with(getApplicationContext())
                    .asBitmap();
            requestBuilder
                    .load(VideoPlayerManager.getInstance(getApplicationContext()).getVideos().get(index).getThumbnailPath())
                    .placeholder(drawable)
                    .into(target);
            remoteViews.setViewVisibility(VideoViewIds.iv_next, View.VISIBLE);
        }

        notificationManager.notify(notificationColor, notification);
        // notify and startForeground use the same id, so both act on one notification.
        startForeground(notificationColor, notification);
    }

    /**
     * Returns the outer instance, so a client bound in the same process calls the service's
     * methods directly.
     */
    public class PlayBackgroundBinder extends Binder {

        public VideoPlayBackgroundService getService() {
            return VideoPlayBackgroundService.this;
        }
    }

    /**
     * A value of 0 does nothing and leaves any running timer alone. Otherwise the old timer is
     * cancelled and a new one counts down value milliseconds with one-second ticks, e.g. 600000
     * runs ten minutes.
     */
    public void startSleepTimer(long value) {
        if (0 == value)
            return;

        if (null != timer)
            timer.cancel();

        timer = new SleepCountDownTimer(this, value, 1000);
        timer.start();
    }

    /**
     * Pauses if playing, otherwise starts. Before starting, it broadcasts the play-started action.
     * The icon is updated only when the notification exists.
     */
    public final void togglePlayPauseState() {
        if (VideoPlayerManager.getInstance(getApplicationContext()).isPlaying()) {
            VideoPlayerManager.getInstance(getApplicationContext()).pause();

            if (null != remoteViews && null != notificationManager) {
                remoteViews.setImageViewResource(VideoViewIds.iv_play, VideoDrawables.ic_play_arrow_black_24dp);
                notificationManager.notify(notificationColor, notification);
            }
        } else {
            Intent intent = new Intent(PlayerBroadcasts.getPlayStartedAction(this));
            sendBroadcast(intent);

            VideoPlayerManager.getInstance(getApplicationContext()).start();

            if (null != remoteViews && null != notificationManager) {
                remoteViews.setImageViewResource(VideoViewIds.iv_play, VideoDrawables.ic_pause_black_24dp);
                notificationManager.notify(notificationColor, notification);
            }
        }
    }

    /**
     * Acts only when the player has a video container. It clears the container and then shows the
     * notification. Without a container it returns at once and shows nothing.
     */
    public void detachVideoView() {
        boolean flag = VideoPlayerManager.getInstance(getApplicationContext()).hasVideoContainer();
        if (flag) {
            VideoPlayerManager.getInstance(getApplicationContext()).setVideoContainer((ViewGroup) null);
        } else {
            return;
        }

        showNotification();
    }

    /**
     * True shows the pause icon and false the play icon. Nothing changes while a sleep timer is
     * active or before showNotification has run.
     */
    public void updatePlayIcon(boolean isMyThread) {
        if (null != remoteViews && null != notificationManager && !sleepTimerActive) {
            remoteViews.setImageViewResource(VideoViewIds.iv_play, isMyThread ? VideoDrawables.ic_pause_black_24dp : VideoDrawables.ic_play_arrow_black_24dp);
            notificationManager.notify(notificationColor, notification);
        }
    }


    public final void saveProgress(int progress) {
        // Index guard against the videos list: with 3 videos only indexes 0 to 2 are saved.
        if (VideoPlayerManager.getInstance(getApplicationContext()).getCurrentIndex() >= VideoPlayerManager.getInstance(getApplicationContext()).getVideos().size() ||
                VideoPlayerManager.getInstance(getApplicationContext()).getCurrentIndex() < 0)
            return;

        VideoItem current = VideoPlayerManager.getInstance(getApplicationContext()).getVideos().get(VideoPlayerManager.getInstance(getApplicationContext()).getCurrentIndex());

        // Progress of online streams is not stored.
        String path = current.getPath();
        String lower = path.toLowerCase();
        if (lower.contains("http") || lower.contains("https"))
            return;

        // The item's stored duration is used first, then the player's. If both are 0, nothing is
        // saved, which also avoids dividing by zero.
        int duration = (int) current.getDuration();
        if (0 == duration)
            duration = VideoPlayerManager.getInstance(getApplicationContext()).getDuration();
        if (0 == duration)
            return;

        // The changes go on a copy, so the shared list item keeps its values. Every call adds one
        // to the play count.
        VideoItem copy = new VideoItem(current);
        copy.setPlayCount(current.getPlayCount() + 1);
        copy.setLastPosition(progress);
        // Percent is truncated: 30000 of 120000 gives 25, and 59999 of 120000 gives 49.99, stored
        // as 49.
        copy.setProgress((int) (((float) progress / (float) duration) * 100));
        // The database write runs on the disk executor, not the caller's thread. Private videos
        // are written to the private table as a PrivateVideo carrying the id, original path and
        // private flag.
        new AppExecutors().diskIO().execute(() -> {
            MediaDatabase database = MediaDatabase.getInstance(getApplicationContext());
            if (current.isPrivate()) {
                PrivateVideo remote = new PrivateVideo(copy);
                remote.setVideoId(copy.getVideoId());
                remote.setOriginalPath(copy.getOriginalPath());
                remote.setPrivate(copy.isPrivate());

                database.privateVideoDao().update(remote);
            } else {
                database.videoDao().update(copy);
            }
        });

        // Only non-private videos are recorded as last played, together with the player's current
        // folder.
        if (!current.isPrivate()) {
            PreferenceHelper.getInstance(getApplicationContext()).put("last_play", current.getVideoId());
            PreferenceHelper.getInstance(getApplicationContext()).put("last_play_folder", VideoPlayerManager.getInstance(getApplicationContext()).getCurrentFolder());
        }
    }

    public final String getTrackTitle(MediaItem track) {
        if (null != track) {
            String title = track.getTitle();
            if (!TextUtils.isEmpty(title))
                return title;
            else {
                Uri uri = track.getUri();
                if (null != uri) {
                    String scheme = uri.getScheme();
                    // A Uri with no scheme uses its path, a file Uri its last segment, and a
                    // content Uri the display name from the resolver.
                    if (null == scheme) {
                        title = uri.getPath();
                    } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                        title = uri.getLastPathSegment();
                    } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                        Cursor cursor = getContentResolver().query(uri,
                                new String[]{MediaStore.MediaColumns.DISPLAY_NAME},
                                null, null, null);
                        if (null != cursor) {
                            if (!cursor.isClosed() && cursor.moveToFirst()) {
                                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                                // getColumnIndex returns -1 when the column is missing, in which
                                // case the title is left as it was.
                                if (index > -1) {
                                    title = cursor.getString(index);
                                }
                            }

                            cursor.close();
                        }
                    }

                    // A non-null name from the Uri is returned as is; otherwise the track path is
                    // tried.
                    if (null != title)
                        return title;
                }

                if (!TextUtils.isEmpty(track.getPath())) {
                    return track.getPath();
                }
            }
        }

        return "";
    }


}
