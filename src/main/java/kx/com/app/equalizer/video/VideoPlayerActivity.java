/*
 * Plays one video in a full-screen activity and lays popup windows over it: a bottom control bar,
 * an audio-effects panel and a lock icon. The source is the launching intent's URI, a one-shot
 * URL, or the entry at currentIndex in the shared list kept in VideoLibraryActivity, whose static
 * fields also carry the resume position and change flags. uiHandler takes two messages: 0
 * refreshes the progress bar every 100 ms once a video is prepared, and 1 hides the controls;
 * scheduleHide posts 1 after 3 s and cancelHide removes it, so most interactions cancel and then
 * reschedule. When the effects panel opens it reads the current effect values from VideoView, and
 * each slider writes its change back.
 */
package kx.com.app.equalizer.video;

import adsdk.core.lifecycle.AdManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.audiofx.PresetReverb;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nimblesoft.equalizervideo.pay.R;

import kx.com.app.equalizer.video.view.MySeekBar;
import kx.com.app.equalizer.video.view.VideoView;

public class VideoPlayerActivity extends Activity {
	/**
	 * Screen size in pixels, refreshed by updateScreenMetrics in onCreate and after each
	 * configuration change. It drives setVideoLayout and the control bar width.
	 */
	private static int screenWidth = 0, screenHeight = 0;
	/**
	 * Flipped by the play/pause button, cleared in onPrepared and set in onPause. When true, the
	 * next button tap resumes playback.
	 */
	public static boolean isPaused = false;
	public static boolean isLoaded = false;
	/**
	 * Only read here, to choose the effect panel's proportions.
	 */
	public static boolean isLandscape = false;
	/**
	 * Toggled by the menu key. While true, showControls shows the lock icon instead of the bar,
	 * and key-up events other than menu are consumed.
	 */
	private boolean isLocked = false;
	private VideoView videoView = null;
	private SeekBar progressSeekBar = null;
	private TextView durationText = null;
	private TextView playedText = null;
	private GestureDetector gestureDetector = null;
	private ImageView fullscreenButton = null;
	private ImageView previousButton = null;
	private ImageView playPauseButton = null;
	private ImageView nextButton = null;
	private ImageView equalizerButton = null;
	private ToggleButton effectToggle = null;
	private View controlView = null;
	private PopupWindow controlPopup = null;
	private RelativeLayout effectLayout = null;
	private PopupWindow effectPopup = null;
	private ImageView lockIcon = null;
	private PopupWindow lockPopup = null;
	/**
	 * Starts true so that the first onPrepared shows the bar. hideControls clears it only when the
	 * bar popup was actually showing.
	 */
	private boolean controlsVisible = true;
	/**
	 * Selects setVideoLayout mode 0 (stretch) when true and mode 1 (fit) when false.
	 * onConfigurationChanged resets it to false.
	 */
	private boolean isFullscreen = false;
	/**
	 * Tracks whether the effect panel is open. The equalizer button flips it, and every path that
	 * dismisses the panel elsewhere clears it.
	 */
	private boolean isEffectShowing = false;
	private boolean isReady;
	private LayoutInflater inflater;
	/**
	 * Set when the intent carries a URI. In that case the previous and next buttons are hidden,
	 * and the startup block at the end of onCreate is skipped.
	 */
	private boolean hasIntentData = false;

	private SeekBar panSeekBar;
	private TextView reverbPresetText;

	/**
	 * The five band bars map in order to equalizer band indices 0 to 4 of VideoView. The slider
	 * values are offsets from the minimum band level.
	 */
	MySeekBar bassBar;
	MySeekBar band1Bar;
	MySeekBar band2Bar;
	MySeekBar band3Bar;
	MySeekBar band4Bar;
	MySeekBar band5Bar;
	MySeekBar volumeBar;
	MySeekBar virtualizerBar;

	/**
	 * Handler with no looper argument, so it binds to the looper of the thread that creates the
	 * activity, the main thread. Message 0 is the progress tick and message 1 is the delayed hide.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// set the seekbar progress

				// Example: at position 3,725,000 ms, second is 3725, minute 62 and hour 1. The
				// modulo steps then leave second 5 and minute 2, giving "01:02:05".
				int position = videoView.getCurrentPosition();
				progressSeekBar.setProgress(position);
				progressSeekBar.setSecondaryProgress(0);

				int second = position / 1000;
				int minute = second / 60;
				int hour = minute / 60;
				second %= 60;
				minute %= 60;
				playedText.setText(String.format("%02d:%02d:%02d", hour, minute, second));
				// The tick re-posts itself, so it repeats every 100 ms until onDestroy removes
				// message 0.
				sendEmptyMessageDelayed(0, 100);
				break;
			case 1:
				hideControls();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The window flags and requestWindowFeature come before setContentView, because a window
		// feature cannot be requested after content has been added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.video_playback);

		// init resources
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Log.d("OnCreate", getIntent().toString());
		isReady = false;
		// Runs the first time the main queue goes idle; returning false removes it, so it runs
		// once. By then videoView is attached and can serve as the anchor for showAtLocation. It
		// shows the bar at the bottom, or the lock icon at the center when locked.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			public boolean queueIdle() {
				if (controlPopup != null && videoView.isShown() == true
						&& isLocked == false) {
					controlPopup.showAtLocation(videoView,
							Gravity.BOTTOM, 0, 0);
					controlPopup.update(0, 0, VideoPlayerActivity.screenWidth,
							controlsHeight());
				}
				if (lockPopup != null && videoView.isShown() == true
						&& isLocked == true) {
					lockPopup.showAtLocation(videoView,
							Gravity.CENTER, 0, 0);
					// The lock icon is placed 25 px down at a fixed 140 x 140 px size.
					lockPopup.update(0, 25, 140, 140);
				}

				return false;
			}
		});

		this.controlView = getLayoutInflater().inflate(
				R.layout.video_controler, null);
		// Created without a size. showControls gives it a real size through update, and
		// hideControls shrinks it to 0 x 0 rather than dismissing it.
		controlPopup = new PopupWindow(controlView);
		durationText = controlView.findViewById(R.id.duration);
		playedText = controlView.findViewById(R.id.has_played);



		effectLayout = (RelativeLayout) inflater.inflate(
				R.layout.video_effect_layout, null);
		effectPopup = new PopupWindow(effectLayout);

		bassBar = effectLayout.findViewById(R.id.barBass);
		reverbPresetText = effectLayout
				.findViewById(R.id.presetreverb);
		virtualizerBar = effectLayout.findViewById(R.id.bar6);
		band1Bar = effectLayout.findViewById(R.id.bar1);
		band2Bar = effectLayout.findViewById(R.id.bar2);
		band3Bar = effectLayout.findViewById(R.id.bar3);
		band4Bar = effectLayout.findViewById(R.id.bar4);
		band5Bar = effectLayout.findViewById(R.id.bar5);
		effectToggle = effectLayout
				.findViewById(R.id.effect_button);
		volumeBar = effectLayout.findViewById(R.id.barVulume);
		panSeekBar = effectLayout.findViewById(R.id.panseekBar);

        // Pan slider on a 0 to 100 scale, with its max set when the panel opens. Progress goes as
        // the first argument of setVolume, and the current volume level is kept.
        panSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                scheduleHide();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                if (videoView != null) {
                    videoView.setVolume(progress, videoView.getVolumeLevel());
                }
                cancelHide();
            }

        });

        // Dialog positions 0 to 6 map in order to the PresetReverb constants. The equalizer button
        // uses the same order to label the current preset, so the string array must keep this
        // order.
        reverbPresetText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String[] items = getResources().getStringArray(
                        R.array.preset_valune);
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        VideoPlayerActivity.this);
                builder.setTitle(R.string.reverb);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                videoView.setReverbPreset(PresetReverb.PRESET_NONE);
                                break;
                            case 1:
                                videoView.setReverbPreset(PresetReverb.PRESET_SMALLROOM);
                                break;
                            case 2:
                                videoView.setReverbPreset(PresetReverb.PRESET_MEDIUMROOM);
                                break;
                            case 3:
                                videoView.setReverbPreset(PresetReverb.PRESET_LARGEROOM);
                                break;
                            case 4:
                                videoView.setReverbPreset(PresetReverb.PRESET_MEDIUMHALL);
                                break;
                            case 5:
                                videoView.setReverbPreset(PresetReverb.PRESET_LARGEHALL);
                                break;
                            case 6:
                                videoView.setReverbPreset(PresetReverb.PRESET_PLATE);
                                break;
                            default:
                                break;
                        }
                        reverbPresetText.setText(items[which]);
                        cancelHide();
                        scheduleHide();
                    }
                }).create().show();
                cancelHide();
                scheduleHide();
            }
        });

        // The array lets one loop attach the band listeners. The final copy j carries each band
        // index into its listener.
        final MySeekBar bands[] = {
                band1Bar, band2Bar, band3Bar, band4Bar, band5Bar
        };
        for (int i = 0; i < 5; i++) {
            final int j = i;
            bands[i].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                int offset = 0;

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    scheduleHide();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                        boolean fromUser) {
                    // Progress is an offset from the minimum band level. For example, with a
                    // minimum of -1500 and progress 1200, the band is set to -300. Progress 0 is
                    // not forwarded, so the lowest slider position changes nothing.
                    if (videoView != null && progress != 0) {
                        videoView.setBandLevel(j,
                                videoView.getMinBandLevel() + progress);
                    }
                    cancelHide();
                }

            });
        }

		bassBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                scheduleHide();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Bass slider max is set to 1000 when the panel opens, and progress is passed
                // straight through as the strength. As with the bands, 0 is not forwarded.
                if (videoView != null && progress != 0) {
                    videoView.setBassStrength(progress);
                }
                cancelHide();
            }

        });

        virtualizerBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                scheduleHide();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                if (videoView != null && progress != 0) {
                    videoView.setVirtualizerStrength(progress);
                }
                cancelHide();

            }

        });
        volumeBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                scheduleHide();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                if (videoView != null && progress != 0) {
                    // Keeps the current pan and changes only the level. A level of 0 is not
                    // forwarded.
                    videoView.setVolume(videoView.getVolumePan(), progress);
                }
                cancelHide();
            }

        });

		// The lock icon is built in code and given its own popup, shown only while locked.
		lockIcon = new ImageView(this);
		lockIcon.setImageResource(R.drawable.locky);
		lockPopup = new PopupWindow(lockIcon);

		fullscreenButton = controlView.findViewById(R.id.button1);
		previousButton = controlView.findViewById(R.id.button2);
		playPauseButton = controlView.findViewById(R.id.button3);
		nextButton = controlView.findViewById(R.id.button4);
		equalizerButton = controlView.findViewById(R.id.button5);

		videoView = this.findViewById(R.id.vv);
		// On a playback error it stops playback and shows a dialog that cannot be cancelled. The
		// dialog's button stops playback again and finishes the activity.
		videoView
				.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					public boolean onError(MediaPlayer mp, int what,
                                           int extra) {

						videoView.stopPlayback();
						String errorTitle = getResources().getString(
								R.string.errortitle);
						String errorMsg = getResources().getString(
								R.string.errorcontext);
						String ok = getResources().getString(R.string.ok);
						new AlertDialog.Builder(VideoPlayerActivity.this)
								.setTitle(
										errorTitle)
								.setMessage(
										errorMsg)
								.setPositiveButton(
										ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
												videoView.stopPlayback();
												finish();
											}

										}).setCancelable(false).show();
						return false;
					}
				});

		final Intent intent = getIntent();
		final Uri data = intent.getData();

		// Launched with a URI: the shared played time is reset to 0, so onResume seeks to the
		// start. Previous and next are hidden because no list position applies.
		if (data != null) {
			VideoLibraryActivity.playedTime = 0;
			videoView.stopPlayback();
			videoView.setVideoURI(data);
			hasIntentData = true;
			playPauseButton.setImageResource(R.drawable.pause);
			previousButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
		} else {
			playPauseButton.setImageResource(R.drawable.play);
		}

		// The video's real dimensions become known here, so the layout is redone with the current
		// mode. Until then setVideoLayout sees zero sizes and uses the full screen.
		videoView.setOnVideoSizeListener(new VideoView.OnVideoSizeListener() {
			public void onVideoSizeUpdated() {
				if (isFullscreen)
					setVideoLayout(0);
				else
					setVideoLayout(1);
			}
		});

		// The icon shows the action the next tap will perform. The flag flips after the layout
		// call, so the layout uses the state being left.
		fullscreenButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFullscreen) {
					setVideoLayout(1);
					fullscreenButton
							.setImageResource(R.drawable.browser_enter_fullscreen_n);
				} else {
					setVideoLayout(0);
					fullscreenButton
							.setImageResource(R.drawable.browser_exit_fullscreen);
				}

				isFullscreen = !isFullscreen;
				cancelHide();
				scheduleHide();
			}
		});

		// Advances with wrap-around: in a list of 3, index 2 becomes 3, which resets to 0. The
		// effect panel is closed first, because its values belong to the old video.
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int count = VideoLibraryActivity.videoList.size();
				VideoLibraryActivity.currentIndex++;
				if (VideoLibraryActivity.currentIndex >= count) {
					VideoLibraryActivity.currentIndex = 0;
				}
				if (isEffectShowing) {
					effectPopup.dismiss();
					isEffectShowing = false;
				}
				videoView
						.setVideoPath(VideoLibraryActivity.videoList.get(
								VideoLibraryActivity.currentIndex).getPath());
				System.out
						.println(VideoLibraryActivity.videoList.get(
								VideoLibraryActivity.currentIndex).getPath());
				if (isFullscreen)
					setVideoLayout(0);
				else
					setVideoLayout(1);

				cancelHide();
				scheduleHide();
			}
		});

		// Pausing does not schedule a hide after the cancelHide above, so the controls stay
		// visible while paused. Resuming restarts the 3 s timer.
		this.playPauseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelHide();
				if (isPaused == true) {
					videoView.start();
					playPauseButton.setImageResource(R.drawable.pause);
					scheduleHide();
				} else {
					videoView.pause();
					playPauseButton.setImageResource(R.drawable.play);
				}

				isPaused = !isPaused;
			}
		});

		// Steps back with wrap-around: index 0 becomes count - 1.
		previousButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int count = VideoLibraryActivity.videoList.size();
				VideoLibraryActivity.currentIndex--;
				if (VideoLibraryActivity.currentIndex < 0) {
					VideoLibraryActivity.currentIndex = count - 1;
				}
				if (isEffectShowing) {
					effectPopup.dismiss();
					isEffectShowing = false;
				}
				videoView
						.setVideoPath(VideoLibraryActivity.videoList.get(
								VideoLibraryActivity.currentIndex).getPath());

				if (isFullscreen)
					setVideoLayout(0);
				else
					setVideoLayout(1);

				cancelHide();
				scheduleHide();
			}
		});

		// Toggles the effect panel. Before showing it, each slider's range and position is loaded
		// from VideoView so the panel matches the current effect state. Afterwards the control bar
		// is shrunk to 0 x 0 without changing controlsVisible.
		equalizerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelHide();
				if (isEffectShowing)
					effectPopup.dismiss();
				else {

                    bassBar.setMax(1000);
                    bassBar.setProgress(videoView.getBassStrength());
                    virtualizerBar.setMax(1000);
                    virtualizerBar.setProgress(videoView.getVirtualizerStrength());

                    // The band range becomes the slider max. For example, min -1500 and max 1500
                    // give a max of 3000, and a band at level 0 shows progress 1500.
                    final int diff = videoView.getMaxBandLevel() - videoView.getMinBandLevel();
                    band1Bar.setMax(diff);
                    band2Bar.setMax(diff);
                    band3Bar.setMax(diff);
                    band4Bar.setMax(diff);
                    band5Bar.setMax(diff);

                    band1Bar.setProgress(videoView.getBandLevel(0) - videoView.getMinBandLevel());
                    band2Bar.setProgress(videoView.getBandLevel(1) - videoView.getMinBandLevel());
                    band3Bar.setProgress(videoView.getBandLevel(2) - videoView.getMinBandLevel());
                    band4Bar.setProgress(videoView.getBandLevel(3) - videoView.getMinBandLevel());
                    band5Bar.setProgress(videoView.getBandLevel(4) - videoView.getMinBandLevel());

                    volumeBar.setMax(100);
                    panSeekBar.setMax(100);

                    volumeBar.setProgress(videoView.getVolumeLevel());
                    panSeekBar.setProgress(videoView.getVolumePan());
                    final String items[] = getResources().getStringArray(R.array.preset_valune);
                    switch (videoView.getReverbPreset()) {
                        case PresetReverb.PRESET_NONE:
                            reverbPresetText.setText(items[0]);
                            break;
                        case PresetReverb.PRESET_SMALLROOM:
                            reverbPresetText.setText(items[1]);
                            break;
                        case PresetReverb.PRESET_MEDIUMROOM:
                            reverbPresetText.setText(items[2]);
                            break;
                        case PresetReverb.PRESET_LARGEROOM:
                            reverbPresetText.setText(items[3]);
                            break;
                        case PresetReverb.PRESET_MEDIUMHALL:
                            reverbPresetText.setText(items[4]);
                            break;
                        case PresetReverb.PRESET_LARGEHALL:
                            reverbPresetText.setText(items[5]);
                            break;
                        case PresetReverb.PRESET_PLATE:
                            reverbPresetText.setText(items[6]);
                            break;
                    }
					// The panel is 3/4 of the decor width by 4/5 of its height when isLandscape is
					// set, and full width by half height otherwise. For example, a 1920 x 1080
					// decor gives 1440 x 864. When the panel is not yet showing it is shown first,
					// 10 px below center, then resized.
					if (effectPopup.isShowing()) {
						if (isLandscape)
							effectPopup
									.update(0,
											0,
											VideoPlayerActivity.this
													.getWindow()
													.getDecorView().getWidth() * 3 / 4,
											VideoPlayerActivity.this
													.getWindow()
													.getDecorView().getHeight() * 4 / 5);
						else
							effectPopup
									.update(0,
											0,
											VideoPlayerActivity.this
													.getWindow()
													.getDecorView().getWidth(),
											VideoPlayerActivity.this
													.getWindow()
													.getDecorView().getHeight()
													/ 2);
					} else {
						effectPopup.showAtLocation(videoView, Gravity.CENTER,
								0, 10);
						if (isLandscape)
							effectPopup
									.update(0,
											0,
											VideoPlayerActivity.this
													.getWindow()
													.getDecorView().getWidth() * 3 / 4,
											VideoPlayerActivity.this
													.getWindow()
													.getDecorView().getHeight() * 4 / 5);
						else
							effectPopup
									.update(0,
											0,
											VideoPlayerActivity.this
													.getWindow()
													.getDecorView().getWidth(),
											VideoPlayerActivity.this
													.getWindow()
													.getDecorView().getHeight()
													/ 2);
					}
				}
				isEffectShowing = !isEffectShowing;
				scheduleHide();
				controlPopup.update(0, 0, 0, 0);
			}
		});

		// Passes the checked state to VideoView through both setters, and enables or disables all
		// nine sliders together. The reverb label only changes background; its click listener
		// stays active.
		effectToggle
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						cancelHide();
						if (videoView != null) {
							videoView.setEffectsEnabled(isChecked);
							videoView.setEffectOn(isChecked);
						}

						if (isChecked) {
							panSeekBar.setEnabled(true);
							bassBar.setEnabled(true);
							virtualizerBar.setEnabled(true);
							volumeBar.setEnabled(true);
							band1Bar.setEnabled(true);
							band2Bar.setEnabled(true);
							band3Bar.setEnabled(true);
							band4Bar.setEnabled(true);
							band5Bar.setEnabled(true);
							reverbPresetText
									.setBackgroundResource(R.drawable.presetreverb);
						} else {
							reverbPresetText
									.setBackgroundResource(R.drawable.preset_0ff);
							panSeekBar.setEnabled(false);
							bassBar.setEnabled(false);
							virtualizerBar.setEnabled(false);
							volumeBar.setEnabled(false);
							band1Bar.setEnabled(false);
							band2Bar.setEnabled(false);
							band3Bar.setEnabled(false);
							band4Bar.setEnabled(false);
							band5Bar.setEnabled(false);
						}
						scheduleHide();
					}
				});

		this.progressSeekBar = controlView.findViewById(R.id.seekbar);
		// The max is the duration in ms (set in onPrepared), so progress is a position in ms given
		// directly to seekTo. Tick updates also reach this listener with fromUser false, and only
		// user drags seek.
		progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				if (fromUser == true) {
					videoView.seekTo(progress);
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				// Removes any pending hide so the bar stays up while the thumb is dragged.
				uiHandler.removeMessages(1);
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				// hide the controls again after 3 seconds
				uiHandler.sendEmptyMessageDelayed(1, 3000);
			}
		});
		// Screen metrics must be read before the setVideoLayout calls further down.
		this.updateScreenMetrics();

		// onSingleTapConfirmed fires only once a double tap is ruled out. It toggles the controls,
		// and showing them starts a fresh 3 s hide timer.
		this.gestureDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (controlsVisible == false) {
							showControls();
							scheduleHide();
						} else {
							cancelHide();
							hideControls();
						}

						return true;
					}
				});

		// On each prepared video: sizes the progress bar to the duration, formats it with the same
		// hour/minute/second split as the tick, starts playback, marks it playing and starts the
		// progress tick.
		videoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					public void onPrepared(MediaPlayer mp) {
						if (controlsVisible)
							showControls();

						int duration = videoView.getDuration();
						Log.d("onCompletion", duration + "");
						progressSeekBar.setMax(duration);
						int second = duration / 1000;
						int minute = second / 60;
						int hour = minute / 60;
						second %= 60;
						minute %= 60;
						durationText.setText(String.format("%02d:%02d:%02d",
								hour, minute, second));
						videoView.start();
						isPaused = false;
						playPauseButton.setImageResource(R.drawable.pause);
						scheduleHide();

						uiHandler.sendEmptyMessage(0);
					}

				});

		// At the end of a video the effect panel is closed, and the list advances with the same
		// wrap-around as the next button. With no list the activity finishes.
		videoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {

						if (isEffectShowing) {
							effectPopup.dismiss();
							isEffectShowing = false;
						}

						// Play next Video
						if (VideoLibraryActivity.videoList != null) {
							int count = VideoLibraryActivity.videoList.size();
							VideoLibraryActivity.currentIndex++;
							if (VideoLibraryActivity.currentIndex >= count) {
								VideoLibraryActivity.currentIndex = 0;
							}
							videoView
									.setVideoPath(VideoLibraryActivity.videoList
											.get(
													VideoLibraryActivity.currentIndex)
											.getPath());
						} else {
							finish();
						}

					}
				});

		// Without a URI the source is the one-shot URL, whose flag is cleared so later launches
		// use the list, or else the list entry at currentIndex.
		if (!hasIntentData) {
			if (VideoLibraryActivity.isUrlPlay) {
				videoView.setVideoPath(VideoLibraryActivity.url);
				VideoLibraryActivity.isUrlPlay = false;
			} else
				videoView
						.setVideoPath(VideoLibraryActivity.videoList.get(
								VideoLibraryActivity.currentIndex).getPath());

			if (isEffectShowing) {
				effectPopup.dismiss();
				isEffectShowing = false;
			}

			if (isFullscreen)
				setVideoLayout(0);
			else
				setVideoLayout(1);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches go to the gesture detector first, and only unconsumed events fall through to the
		// default handling.
		boolean result = gestureDetector.onTouchEvent(event);
		if (result == false) {
			return super.onTouchEvent(event);
		}

		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// After a rotation the metrics are refreshed, the fitted layout is restored and fullscreen
		// is cleared. If the controls were visible they are hidden and shown again, so the bar
		// takes the new screen width and a fresh timer.
		updateScreenMetrics();

		setVideoLayout(1);
		isFullscreen = false;
		fullscreenButton.setImageResource(R.drawable.browser_enter_fullscreen_n);

		if (controlsVisible) {
			cancelHide();
			hideControls();
			showControls();
			scheduleHide();
		}

		super.onConfigurationChanged(newConfig);
	}

	protected void onPause() {
		// Saves the position in the shared playedTime so that onResume can seek back to it.
		// Setting isPaused means the next button tap resumes.
		VideoLibraryActivity.playedTime = videoView.getCurrentPosition();
		videoView.pause();
		isPaused = true;
		playPauseButton.setImageResource(R.drawable.play);

		super.onPause();
		AdManager.onPause(this);
	}

	@Override
	protected void onResume() {
		// If the list selection changed elsewhere, the current entry is reloaded before seeking to
		// the saved position. The controls are shown, but a hide is scheduled only while playing.
		if (VideoLibraryActivity.isPlayChanged) {
			videoView
					.setVideoPath(VideoLibraryActivity.videoList.get(
							VideoLibraryActivity.currentIndex).getPath());
			VideoLibraryActivity.isPlayChanged = false;
		}
		videoView.seekTo(VideoLibraryActivity.playedTime);

		showControls();

		if (videoView.isPlaying()) {
			playPauseButton.setImageResource(R.drawable.pause);
			scheduleHide();
		}

		super.onResume();
		AdManager.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Open popups are dismissed before the activity's window goes away.
		if (controlPopup.isShowing())
			controlPopup.dismiss();
		if (effectPopup.isShowing())
			effectPopup.dismiss();
		if (lockPopup.isShowing())
			lockPopup.dismiss();

		// Both messages are removed so that no tick or hide runs after videoView is set to null
		// below.
		uiHandler.removeMessages(0);
		uiHandler.removeMessages(1);

		if (videoView.isPlaying() == true)
			videoView.stopPlayback();
		videoView.setEffectsEnabled(false);
		// The null checks in the slider and toggle listeners test this field.
		videoView = null;

		super.onDestroy();
	}

	private void updateScreenMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
	}

	/**
	 * The bar is shrunk instead of dismissed, so it keeps its window and showControls only needs
	 * to resize it. The effect and lock popups are dismissed outright.
	 */
	private void hideControls() {
		if (controlPopup.isShowing() == true) {
			controlPopup.update(0, 0, 0, 0);
			controlsVisible = false;
		}
		if (effectPopup.isShowing() == true) {
			effectPopup.dismiss();
			isEffectShowing = false;
		}
		if (lockPopup.isShowing() == true) {
			lockPopup.dismiss();
		}
	}

	/**
	 * Does not remove an earlier pending hide. Callers that need a full 3 s delay call cancelHide
	 * first.
	 */
	public void scheduleHide() {
		uiHandler.sendEmptyMessageDelayed(1, 3000);
	}

	/**
	 * When locked, it shows the lock icon and a toast, and the bar is left as it is. Otherwise the
	 * bar is resized, which has an effect only once the idle handler has shown it, since
	 * PopupWindow.update does nothing on a popup that is not showing.
	 */
	private void showControls() {
		if (isLocked) {
			lockPopup.showAtLocation(videoView, Gravity.CENTER, 0, 0);
			lockPopup.update(0, 25, 140, 140);
			Toast.makeText(VideoPlayerActivity.this,
					getResources().getString(R.string.lock),
					Toast.LENGTH_SHORT).show();
		} else {
			controlPopup.update(0, 0, VideoPlayerActivity.screenWidth, controlsHeight());
			controlsVisible = true;
		}
	}

	/**
	 * The controls' content height at the screen width. PopupWindow.update ignores a negative
	 * height such as WRAP_CONTENT, so the height is measured.
	 */
	private int controlsHeight() {
		// Width is forced to the screen width; the height is unconstrained so the content picks
		// its own.
		controlView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth,
				View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		return controlView.getMeasuredHeight();
	}

	public void cancelHide() {
		uiHandler.removeMessages(1);
	}

	/**
	 * Mode 0 stretches the view to the full screen regardless of aspect ratio. Mode 1 fits the
	 * video inside the screen. Any other mode does nothing.
	 */
	private void setVideoLayout(int mode) {
		int targetWidth = 0;
		int targetHeight = 0;

		int videoWidth = videoView.getVideoWidth();
		int videoHeight = videoView.getVideoHeight();

		switch (mode) {
		case 0:
			videoView.setLayoutSize(screenWidth, screenHeight);
			break;
		case 1:
			targetWidth = screenWidth;
			targetHeight = screenHeight;

			if (videoWidth > 0 && videoHeight > 0) {
				// Cross-multiplying compares the aspect ratios without floats. Example: a 1080 x
				// 1920 screen and a 1920 x 1080 video give 1920·1920 > 1080·1080, so the height
				// becomes 1080·1080/1920 = 607, rounded down. Equal ratios keep the screen size.
				if (videoWidth * targetHeight > targetWidth * videoHeight)
					targetHeight = targetWidth * videoHeight / videoWidth;
				else if (videoWidth * targetHeight < targetWidth * videoHeight)
					targetWidth = targetHeight * videoWidth / videoHeight;
			}

			videoView.setLayoutSize(targetWidth, targetHeight);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key toggles the lock. Locking leaves any visible controls in place until their
		// timer hides them. Unlocking shows the bar again at once.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			isLocked = !isLocked;
			if (isLocked) {
				Toast.makeText(VideoPlayerActivity.this,
						getResources().getString(R.string.lock),
						Toast.LENGTH_SHORT).show();
			} else {
				showControls();
				Toast.makeText(VideoPlayerActivity.this,
						getResources().getString(R.string.unlock),
						Toast.LENGTH_SHORT).show();
			}
			return super.onKeyUp(keyCode, event);
		}

		// Back is consumed while locked. With the effect panel open it runs hideControls, which
		// closes the panel and shrinks the bar. Otherwise it finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isLocked) {
				Toast.makeText(VideoPlayerActivity.this,
						getResources().getString(R.string.lock),
						Toast.LENGTH_SHORT).show();
				return true;
			} else {
				if (effectPopup.isShowing()) {
					hideControls();
					return true;
				} else {
					finish();
					return false;
				}
			}
		}

		if (isLocked)
			return true;
	
		return super.onKeyUp(keyCode, event);
	}

}
