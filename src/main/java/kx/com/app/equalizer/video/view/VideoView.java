/*
 * Plays a video URI on a SurfaceView through a MediaPlayer and serves as the MediaPlayerControl
 * for an optional MediaController. It also attaches equalizer, bass boost, virtualizer, reverb and
 * left/right volume to the player's audio session. Creating the surface opens the video: openVideo
 * builds the player, starts async preparation and loads the saved effect settings once. onPrepared
 * records the video size, sets the activity orientation and applies any pending seek or start.
 * Effect values live in fields: setters store them and push them to an engine only if one exists.
 * start() rebuilds the engines from those fields, while pause() and surface destruction release
 * them.
 */
package kx.com.app.equalizer.video.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.Toast;

import java.io.IOException;

import kx.com.app.equalizer.video.VideoPlayerActivity;

/**
 * SurfaceView based video player with audio effects: equalizer, bass
 * boost, virtualizer, reverb, volume balance
 */
public class VideoView extends SurfaceView implements
		MediaController.MediaPlayerControl {
	private String TAG = "VideoView";
	private Context context;
	private Equalizer equalizer;
	private BassBoost bassBoost;
	private Virtualizer virtualizer;
	private PresetReverb reverb;

	/**
	 * settingsLoaded gates saveSettings. effectOn decides whether start() attaches the effect
	 * engines.
	 */
	private boolean settingsLoaded = false, effectOn = true;
	private int audioSessionId = 0;
	/**
	 * Band levels for bands 0-4 in the equalizer's units. They are kept even when no equalizer
	 * exists, so setEffectsEnabled(true) can reapply them.
	 */
	private int[] bandLevels = new int[5];
	private short minBandLevel, maxBandLevel;
	private int volumePan, volumeLevel;
	private short bassStrength;
	private short virtualizerStrength;
	private short reverbPreset;
	private SharedPreferences prefs;

	private Uri videoUri;
	private SurfaceHolder surfaceHolder = null;
	private MediaPlayer mediaPlayer = null;
	/**
	 * seekWhenPrepared is a pending position in milliseconds. surfaceWidth and surfaceHeight come
	 * from surfaceChanged and are compared with the video size.
	 */
	private int duration, seekWhenPrepared, videoWidth, videoHeight,
			surfaceWidth, surfaceHeight;
	private MediaController mediaController;
	private MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnPreparedListener preparedListener;
	private int bufferPercent;
	private boolean startWhenPrepared, prepared;
	private OnVideoSizeListener videoSizeListener;

	public VideoView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public VideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		init();
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public final int getVideoWidth() {
		return videoWidth;
	}

	public final int getVideoHeight() {
		return videoHeight;
	}

	/**
	 * Needs existing layout params, which the view has once it is inflated or added to a parent.
	 */
	public final void setLayoutSize(int width, int height) {
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		lp.height = height;
		lp.width = width;
		setLayoutParams(lp);
	}

	public final void setOnVideoSizeListener(OnVideoSizeListener listener) {
		videoSizeListener = listener;
	}

	public interface OnVideoSizeListener {
		public abstract void onVideoSizeUpdated();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize uses the video size only for an UNSPECIFIED spec. For AT_MOST and EXACTLY
		// it takes the spec's size. The video size is 0 until the player reports it.
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private void init() {
		videoWidth = 0;
		videoHeight = 0;
		// The callback drives the lifecycle: surfaceCreated opens the video and surfaceDestroyed
		// releases the player.
		getHolder().addCallback(surfaceCallback);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

	}

	public final void setEffectsEnabled(boolean enableOrDisable) {

		// Disabling releases each engine and nulls its field, so a later enable creates fresh ones
		// on the current session. It also restores full volume on both channels. The catch absorbs
		// the case where no player exists.
		if (!enableOrDisable) {
			if (equalizer != null) {
				equalizer.setEnabled(false);
				equalizer.release();
				equalizer = null;
			}
			if (bassBoost != null) {
				bassBoost.setEnabled(false);
				bassBoost.release();
				bassBoost = null;
			}
			if (virtualizer != null) {
				virtualizer.setEnabled(false);
				virtualizer.release();
				virtualizer = null;
			}
			if (reverb != null) {
				reverb.setEnabled(false);
				reverb.release();
				reverb = null;
			}
			try {
				mediaPlayer.setVolume(1.0f, 1.0f);
			} catch (Exception e) {

			}
		} else {
			// Equalizer
			try {
				// Engines are created with priority 0 on audioSessionId, which openVideo reads
				// from the current player. If the equalizer cannot be made, a toast is shown and
				// the band loop below only updates the stored values.
				if (equalizer == null) {
					equalizer = new Equalizer(0, audioSessionId);
					equalizer.setEnabled(true);
				}
			} catch (Exception e) {
				Toast.makeText(context, "load equalizer error",
						Toast.LENGTH_LONG).show();
			}
			// Reapplying goes through setBandLevel, so stored levels are clamped again to the
			// loaded range.
			for (int i = 0; i < 5; ++i) {
				setBandLevel(i, bandLevels[i]);
			}

			// Bass Boost
			if (bassBoost == null) {
				bassBoost = new BassBoost(0, audioSessionId);
				bassBoost.setEnabled(true);
			}
			setBassStrength(bassStrength);

			// Virtualizer
			if (virtualizer == null) {
				virtualizer = new Virtualizer(0, audioSessionId);
				virtualizer.setEnabled(true);
			}
			setVirtualizerStrength(virtualizerStrength);

			// Volume Balance
			setVolume(volumePan, volumeLevel);

			// Reverb preset
			if (reverb == null) {
				reverb = new PresetReverb(0, audioSessionId);
				reverb.setEnabled(true);
			}
			setReverbPreset(reverbPreset);

		}
	}

	/**
	 * Clamps to the range loaded in openVideo. With a range of -1500..1500, a level of 2000 is
	 * stored and applied as 1500. Until settings are loaded, both bounds are 0, so every level
	 * becomes 0. The band must be 0-4.
	 */
	public final void setBandLevel(int band, int level) {
		synchronized (this) {
			if (minBandLevel > level) {
				bandLevels[band] = minBandLevel;
			} else if (maxBandLevel < level) {
				bandLevels[band] = maxBandLevel;
			} else {
				bandLevels[band] = level;
			}
			if (equalizer != null) {
				equalizer
						.setBandLevel((short) band, (short) bandLevels[band]);
			}
		}
	}

	public final void setBassStrength(int strength) {
		synchronized (this) {
			// The value is stored as a short even with no engine, so a later start() applies it.
			bassStrength = (short) strength;
			if (bassBoost != null) {
				bassBoost.setStrength(bassStrength);
			}
		}
	}

	public final void setVirtualizerStrength(int strength) {
		synchronized (this) {
			virtualizerStrength = (short) strength;
			if (virtualizer != null) {
				virtualizer
						.setStrength(virtualizerStrength);
			}
		}
	}

	public final void setReverbPreset(short preset) {
		synchronized (this) {
			reverbPreset = preset;
			if (reverb != null) {
				reverb.setPreset(preset);
			}
		}
	}

	/**
	 * Pan and level run from 0 to 100. Pan 50 with level 50 gives sqrt(1 - 0.25) * 0.5 ≈ 0.433 on
	 * each side. Pan 0 gives left sqrt(1) * 0.5 = 0.5 and right sqrt(0) = 0, so 0 is fully left
	 * and 100 is fully right.
	 */
	public final void setVolume(int pan, int level) {
		volumePan = pan;
		volumeLevel = level;
		double factor;
		factor = 1.0 - (pan * pan) / 10000.0;
		float volLeft = (float) Math.sqrt(factor)
				* level / 100.0f;
		factor = 1.0 - (100 - pan) * (100 - pan) / 10000.0;
		float volRight = (float) Math.sqrt(factor)
				* level / 100.0f;
		// Needs a player. start() calls this only after checking one exists.
		mediaPlayer.setVolume(volLeft, volRight);
	}

	/**
	 * Keys must match those read in openVideo, and commit writes synchronously. Nothing is written
	 * until openVideo has loaded the settings, so unloaded defaults never replace saved ones.
	 */
	public final void saveSettings() {
		if (!settingsLoaded) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("effect_on_video", effectOn);
		for (int i = 0; i < 5; ++i) {
			editor.putInt("EQ_Value_video" + i, bandLevels[i]);
		}
		editor.putInt("bassLevel_video", bassStrength);
		editor.putInt("virtualizerLevel_video", virtualizerStrength);
		editor.putInt("reverb_value_video", reverbPreset);
		editor.putInt("vol_pan_video", volumePan);
		editor.putInt("vol_lev_video", volumeLevel);
		editor.commit();
	}

	public final void setEffectOn(boolean enabled) {
		effectOn = enabled;
	}

	public final int getMinBandLevel() {
		return minBandLevel;
	}

	public final int getMaxBandLevel() {
		return maxBandLevel;
	}

	public final int getBassStrength() {
		return bassStrength;
	}

	public final int getVirtualizerStrength() {
		return virtualizerStrength;
	}

	public final short getReverbPreset() {
		return reverbPreset;
	}

	/**
	 * The band must be 0-4.
	 */
	public final short getBandLevel(int band) {
		return (short) bandLevels[band];
	}

	public final int getVolumePan() {
		return volumePan;
	}

	public final int getVolumeLevel() {
		return volumeLevel;
	}

	public final void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	/**
	 * Clears any pending start and seek from an earlier video. If the surface exists, the video
	 * opens now; otherwise surfaceCreated opens it.
	 */
	public final void setVideoURI(Uri uri) {
		this.videoUri = uri;
		startWhenPrepared = false;
		seekWhenPrepared = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	public final void stopPlayback() {
		// An intent URI is opened before any player exists.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
		// release all effect engines
		setEffectsEnabled(false);
	}

	public final void openVideo() {
		// Both the URI and the surface are needed. Whichever arrives last triggers the real open.
		if (videoUri == null || surfaceHolder == null) {
			return;
		}
		// Broadcasts a pause on the music service command action, so background music stops during
		// video.
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		context.sendBroadcast(i);
		// Any earlier player is released before its replacement is built, so only one player holds
		// the surface.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(internalPreparedListener);
			mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
			// These are reset so getDuration, isPlaying and getCurrentPosition report an
			// unprepared player until onPrepared.
			prepared = false;
			duration = -1;
			mediaPlayer.setOnCompletionListener(internalCompletionListener);
			mediaPlayer.setOnErrorListener(internalErrorListener);
			mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
			bufferPercent = 0;
			mediaPlayer.setDataSource(context, videoUri);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			// Preparation runs in the background and ends in internalPreparedListener. The session
			// id is already valid, so effects can bind to it before playback.
			mediaPlayer.prepareAsync();
			audioSessionId = mediaPlayer.getAudioSessionId();
			if (mediaPlayer != null && mediaController != null) {
				mediaController.setMediaPlayer(this);
				View anchorView = getParent() instanceof View ? (View) getParent()
						: this;
				mediaController.setAnchorView(anchorView);
				// The controller stays disabled here until onPrepared enables it.
				mediaController.setEnabled(prepared);
			}
			// Settings are loaded once. A temporary equalizer on this session supplies the band
			// range and the default band levels, and it is released right after. If anything
			// fails, it is released too, settingsLoaded stays false and the next open tries again.
			if (!settingsLoaded) {
				try {
					equalizer = new Equalizer(0, audioSessionId);
					minBandLevel = equalizer.getBandLevelRange()[0];
					maxBandLevel = equalizer.getBandLevelRange()[1];
					for (int band = 0; band < 5; ++band) {
						// When no value is saved, a band defaults to the level the device's
						// equalizer currently reports.
						bandLevels[band] = prefs.getInt("EQ_Value_video" + band,
								equalizer.getBandLevel((short) band));
					}
					effectOn = prefs.getBoolean("effect_on_video", true);
					// Defaults when nothing is saved: bass and virtualizer 500, no reverb, pan 50
					// (centre) and level 50.
					bassStrength = (short) prefs.getInt(
							"bassLevel_video", 500);
					virtualizerStrength = (short) prefs.getInt(
							"virtualizerLevel_video", 500);
					reverbPreset = (short) prefs.getInt(
							"reverb_value_video", PresetReverb.PRESET_NONE);
					volumePan = prefs.getInt("vol_pan_video", 50);
					volumeLevel = prefs.getInt("vol_lev_video", 50);

					equalizer.release();
					equalizer = null;
					settingsLoaded = true;
				} catch (Exception e) {
					if (equalizer != null) {
						equalizer.release();
						equalizer = null;
					}
				}
			}
		} catch (IOException | IllegalArgumentException e) {
			// the video could not be opened; the player stays unprepared and the error listener
			// is told
			internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public final void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		preparedListener = listener;
	}

	public final void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}

	private MediaPlayer.OnErrorListener errorListener;

	public final void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		errorListener = listener;
	}

	MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		// Listeners are told first, then the surface buffer is fixed to the video size. A 0 width
		// or height skips the resize.
		public final void onVideoSizeChanged(MediaPlayer mp, int width,
				int height) {
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			if (videoSizeListener != null) {
				videoSizeListener.onVideoSizeUpdated();
			}
			if (videoWidth != 0 && videoHeight != 0) {
				getHolder().setFixedSize(videoWidth, videoHeight);
			}
		}
	};

	MediaPlayer.OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener() {
		// prepared must be set before the callbacks below, because start(), isPlaying and
		// getCurrentPosition check it. The context must be an Activity for the orientation
		// request.
		public final void onPrepared(MediaPlayer mp) {

			prepared = true;

			if (preparedListener != null) {
				preparedListener.onPrepared(mediaPlayer);
			}
			if (mediaController != null) {
				mediaController.setEnabled(true);
			}
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			VideoPlayerActivity.isLoaded = false;
			// Width at least height means landscape: 1920x1080 and square videos go landscape,
			// 720x1280 goes portrait. A video reporting 0x0 also goes landscape.
			if (videoWidth >= videoHeight) {
				((Activity) context)
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				VideoPlayerActivity.isLandscape = true;
			} else {
				((Activity) context)
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				VideoPlayerActivity.isLandscape = false;
			}
			if (videoWidth != 0 && videoHeight != 0) {
				getHolder().setFixedSize(videoWidth, videoHeight);
				// The pending seek and start run here only if the surface already matches the
				// video size. Otherwise surfaceChanged runs them once the fixed size takes effect.
				if (surfaceWidth == videoWidth && surfaceHeight == videoHeight) {
					if (seekWhenPrepared != 0) {
						mediaPlayer.seekTo(seekWhenPrepared);
						seekWhenPrepared = 0;
					}
					if (startWhenPrepared) {
						start();
						startWhenPrepared = false;

						if (mediaController != null) {
							mediaController.show();
						}
					} else if (!isPlaying()
							&& (seekWhenPrepared != 0 || getCurrentPosition() > 0)) {

						if (mediaController != null) {
							// A timeout of 0 keeps the controller visible until it is hidden.
							mediaController.show(0);
						}
					}
				}
			} else {
				// With no video dimensions, nothing waits on the surface size, so the pending seek
				// and start apply at once.
				if (seekWhenPrepared != 0) {
					mediaPlayer.seekTo(seekWhenPrepared);
					seekWhenPrepared = 0;
				}
				if (startWhenPrepared) {
					start();
					startWhenPrepared = false;
				}
			}
		}
	};

	private MediaPlayer.OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener() {
		public final void onCompletion(MediaPlayer mp) {
			if (mediaController != null) {
				mediaController.hide();
			}
			if (completionListener != null) {
				completionListener.onCompletion(mediaPlayer);
			}
		}
	};

	private MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener() {
		// Returns true in every case, so MediaPlayer does not go on to call the completion
		// listener after an error.
		public final boolean onError(MediaPlayer mp, int framework_err,
				int impl_err) {
			Log.d(TAG, "Error: " + framework_err + "," + impl_err);
			if (mediaController != null) {
				mediaController.hide();
			}
			if (errorListener != null) {
				if (errorListener.onError(mediaPlayer, framework_err, impl_err)) {
					return true;
				}
			}
			return true;
		}
	};

	private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		public final void onBufferingUpdate(MediaPlayer mp, int percent) {
			bufferPercent = percent;
		}
	};

	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		public final void surfaceChanged(SurfaceHolder holder, int format,
				int w, int h) {
			surfaceWidth = w;
			surfaceHeight = h;
			boolean isValidState = (mediaPlayer != null && prepared);
			boolean hasValidSize = (videoWidth == w && videoHeight == h);
			// Playback resumes only for a prepared player and a surface at the video's size. The
			// static isPaused flag stops resuming after the user paused.
			if (mediaPlayer != null && isValidState && hasValidSize) {
				if (seekWhenPrepared != 0) {
					mediaPlayer.seekTo(seekWhenPrepared);
					seekWhenPrepared = 0;
				}
				if (!VideoPlayerActivity.isPaused) {
					start();
				}
				if (mediaController != null) {
					mediaController.show();
				}
			}
		}

		public final void surfaceCreated(SurfaceHolder holder) {
			surfaceHolder = holder;
			openVideo();
		}

		public final void surfaceDestroyed(SurfaceHolder holder) {
			// Settings are saved before the player goes away. The player and its effect engines
			// are released because its display surface is gone; start() makes new engines.
			saveSettings();
			surfaceHolder = null;
			if (mediaController != null) {
				mediaController.hide();
			}
			setEffectsEnabled(false);
			if (mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	};

	/**
	 * Returning false means only the down event of each gesture reaches this view, so each tap
	 * toggles the controller once.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (prepared && mediaPlayer != null && mediaController != null) {
			toggleMediaControls();
		}
		return false;
	}

	public boolean onTrackballEvent(MotionEvent ev) {
		if (prepared && mediaPlayer != null && mediaController != null) {
			toggleMediaControls();
		}
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, volume, menu and call keys are excluded, so they always fall through to normal
		// handling.
		boolean isInPlaybackState = prepared && keyCode != KeyEvent.KEYCODE_BACK
				&& keyCode != KeyEvent.KEYCODE_VOLUME_UP
				&& keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
				&& keyCode != KeyEvent.KEYCODE_MENU
				&& keyCode != KeyEvent.KEYCODE_CALL
				&& keyCode != KeyEvent.KEYCODE_ENDCALL
				&& mediaPlayer != null && mediaController != null;
		if (isInPlaybackState) {
			// Play/pause pauses a playing video and consumes the key. When not playing, it only
			// hides the controller.
			if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
					|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
				if (mediaPlayer.isPlaying()) {
					pause();
					mediaController.show();
				} else {
					mediaController.hide();
				}
				return true;
			}
			// Stop pauses a playing video. Any other key just toggles the controller. Both still
			// pass the key to the superclass.
			if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
					&& mediaPlayer.isPlaying()) {
				pause();
				mediaController.show();
			} else {
				toggleMediaControls();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void toggleMediaControls() {
		if (mediaController.isShowing()) {
			mediaController.hide();
		} else {
			mediaController.show();
		}
	}

	/**
	 * Each start releases and recreates the effect engines from the stored values, so they bind to
	 * the current session. Before preparation, only a pending start is recorded, and onPrepared or
	 * surfaceChanged carries it out.
	 */
	public void start() {
		if (mediaPlayer != null && prepared) {
			if (effectOn) {
				setEffectsEnabled(false);
				setEffectsEnabled(true);
			} else {
				setEffectsEnabled(false);
			}
			mediaPlayer.start();
			startWhenPrepared = false;
		} else {
			startWhenPrepared = true;
		}
	}

	/**
	 * Engines are released only when a playing video is paused. A pending start is always
	 * cancelled.
	 */
	public void pause() {
		if (mediaPlayer != null && prepared) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				setEffectsEnabled(false);
			}
		}
		startWhenPrepared = false;
	}

	/**
	 * Returns -1 without a prepared player. Otherwise the first positive value is cached until
	 * openVideo resets it.
	 */
	public int getDuration() {
		if (mediaPlayer == null || !prepared) {
			duration = -1;
			return duration;
		}
		if (duration > 0) {
			return duration;
		}
		duration = mediaPlayer.getDuration();
		return duration;
	}

	public int getCurrentPosition() {
		if (mediaPlayer != null && prepared) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	/**
	 * Before preparation, the position is kept and applied by onPrepared or surfaceChanged. A
	 * later call overwrites an earlier pending one.
	 */
	public void seekTo(int msec) {
		if (mediaPlayer == null || !prepared) {
			seekWhenPrepared = msec;
			return;
		}
		mediaPlayer.seekTo(msec);
	}

	public boolean isPlaying() {
		boolean isPlaying = false;
		if (mediaPlayer != null && prepared) {
			isPlaying = mediaPlayer.isPlaying();
		}
		return isPlaying;
	}

	/**
	 * The value comes from the buffering listener and is reset to 0 when a video opens.
	 */
	public int getBufferPercentage() {
		if (mediaPlayer != null) {
			return bufferPercent;
		} else {
			return 0;
		}
	}

	/**
	 * Needs a player. It has none before openVideo succeeds or after the surface is destroyed.
	 */
	public int getAudioSessionId() {
		return mediaPlayer.getAudioSessionId();
	}

	/**
	 * This and the two methods below return false, so an attached MediaController disables its
	 * pause and seek buttons.
	 */
	public boolean canPause() {
		return false;
	}

	public boolean canSeekBackward() {
		return false;

	}

	public boolean canSeekForward() {
		return false;
	}
}
