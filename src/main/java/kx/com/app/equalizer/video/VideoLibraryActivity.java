/*
 * Lists the device's videos from the media store in a grid, keeps the last played path and time in
 * default shared preferences, and starts VideoPlayerActivity from the grid, the footer, the play
 * button or a typed URL. The shared state is a set of public static fields: the video list, the
 * selected index, the play path, the played time, the URL flags and the screen size. onCreate
 * reads the saved path and time before it queries the videos, so the query can find the saved
 * video's index. onResume then uses that index to fill the footer and rebuilds the grid adapter. A
 * back press that is not used to close the drawer or URL panel saves the state, drops the list and
 * shows the exit dialog.
 */
package kx.com.app.equalizer.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Media;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nimblesoft.equalizervideo.pay.R;

import adsdk.core.lifecycle.AdManager;
import exitsdk.core.ui.dialog.ExitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own grid item listener, so tapping a grid cell runs onItemClick below.
 */
public class VideoLibraryActivity extends Activity implements
        android.widget.AdapterView.OnItemClickListener {
    /**
     * The go button sets this to true together with url before it starts the player.
     */
    public static boolean isUrlPlay = false;
    public static String url = "";

    /**
     * Index into videoList of the current video. queryVideos and grid taps set it, and onResume
     * reads videoList.get(currentIndex) with it.
     */
    public static int currentIndex = 0;
    /**
     * True when a grid tap picked a path other than playPath, and false when the same video was
     * tapped again.
     */
    public static boolean isPlayChanged = false;
    /**
     * Restored from the "playPath" preference in onCreate and written back on the back-key exit.
     */
    public static String playPath = "";
    /**
     * Null when the resolver returned no cursor, or after the back-key exit path cleared it. The
     * play button and footer check it before they start the player.
     */
    public static List<VideoInfo> videoList = null;
    /**
     * Same unit as the video duration, since onResume takes playedTime * 100 / duration as a
     * percentage. It is reset to 0 when a different video is picked.
     */
    public static int playedTime;
    /**
     * Set from the default display's metrics on every onResume.
     */
    public static int screenWidth;
    public static int screenHeight;
    private VideoAdapter videoAdapter;
    private EditText urlInput;
    private GridView videoGrid;
    private ThumbnailLoader thumbLoader;
    private LinearLayout urlLayout;
    /**
     * Tracks whether the URL panel is visible. The URL button toggles it, and the back key clears
     * it.
     */
    private boolean isUrlLayoutShown = false;
    private ListView urlList;
    private ImageView goButton;
    private ImageView playButton;
    private TextView playTitle;
    private View footer;
    private ProgressBar timeline;
    private VideoInfo currentVideo = null;
    private InputMethodManager inputMethodManager;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private View menuButton;
    private ImageView urlButton;
    private ImageView lastImage;
    /**
     * Reassigned in each onCreate and set to null by the back-key exit path, which gets it again
     * when a cancelled exit leaves it null.
     */
    private static SharedPreferences prefs;

    // Reloads the video list once storage is mounted or the media scan has finished
    BroadcastReceiver mediaReceiver = new BroadcastReceiver() {

        // Only replaces videoList. The grid shows the new list the next time onResume builds an
        // adapter from it.
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)
                    || intent.getAction().equals(
                    Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                videoList = queryVideos();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Must run before setContentView, because window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.videolibrary);

        // With no saved state yet, playPath becomes "" and playedTime becomes 0, so no row matches
        // in queryVideos.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        playPath = prefs.getString("playPath", "");
        playedTime = prefs.getInt("playedTime", 0);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        videoGrid = findViewById(R.id.videoListview);
        urlInput = findViewById(R.id.inputurl);
        urlButton = findViewById(R.id.url_btn);
        goButton = findViewById(R.id.gourl);
        urlList = findViewById(R.id.urllist);
        urlLayout = findViewById(R.id.inputurl_layout);
        playButton = findViewById(R.id.play_btn);
        playTitle = findViewById(R.id.playtitle);

        footer = findViewById(R.id.fooder);
        timeline = findViewById(R.id.timeline);
        menuButton = findViewById(R.id.menu);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.left_drawer);
        lastImage = findViewById(R.id.last_image);

        // Disabled so the bar only displays progress. A max of 100 makes the progress value a
        // percentage.
        timeline.setEnabled(false);
        timeline.setMax(100);

        // The order of these prefixes must match the position switch in the urlList click handler.
        List<Map<String, Object>> urls = new ArrayList<Map<String, Object>>();
        Map<String, Object> url = new HashMap<String, Object>();
        url.put("title", "www.");
        urls.add(url);
        url = new HashMap<String, Object>();
        url.put("title", "http://");
        urls.add(url);
        url = new HashMap<String, Object>();
        url.put("title", "rtsp://");
        urls.add(url);

        SimpleAdapter urlAdapter = new SimpleAdapter(this, urls, R.layout.urllist,
                new String[]{"title"}, new int[]{R.id.text});
        urlList.setAdapter(urlAdapter);
        menuButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });

        // The play button and footer both open the player only when there is at least one video.
        // They do not change playPath or currentIndex.
        playButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (videoList != null) {
                    if (!videoList.isEmpty()) {
                        startActivity(new Intent(VideoLibraryActivity.this,
                                VideoPlayerActivity.class));
                    }
                }
            }
        });
        footer.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (videoList != null) {
                    if (!videoList.isEmpty()) {
                        startActivity(new Intent(VideoLibraryActivity.this,
                                VideoPlayerActivity.class));
                    }
                }
            }
        });
        urlList.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions 0 to 2 match the three prefix rows built above. Any other position
                // leaves the text unchanged but still moves the cursor to its end.
                switch (position) {
                    case 0:
                        urlInput.setText("www.");
                        break;
                    case 1:
                        urlInput.setText("http://");
                        break;
                    case 2:
                        urlInput.setText("rtsp://");
                        break;
                    default:
                        break;
                }
                // Puts the cursor after the inserted prefix so typing continues from there.
                Editable text = urlInput.getText();

                Selection.setSelection(text, text.length());
            }
        });
        goButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                String str = urlInput.getText().toString();
                // Only the empty string is rejected. Text made only of spaces is passed on as a
                // URL.
                if (str == null || str.equals("")) {
                    Toast.makeText(
                            VideoLibraryActivity.this,
                            VideoLibraryActivity.this.getResources().getString(
                                    R.string.inputurl), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // url and isUrlPlay are set before startActivity, so they already hold the new
                // values when the player starts.
                VideoLibraryActivity.url = str;
                isUrlPlay = true;
                Intent intent = new Intent(VideoLibraryActivity.this,
                        VideoPlayerActivity.class);
                startActivity(intent);
            }
        });
        urlButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Closes the drawer first so it does not cover the panel being toggled.
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawers();
                }
                if (isUrlLayoutShown) {
                    Animation loadAnimation = AnimationUtils.loadAnimation(
                            VideoLibraryActivity.this, R.anim.menu_out);
                    urlLayout.setAnimation(loadAnimation);
                    urlLayout.setVisibility(View.GONE);
                    // The soft keyboard is hidden only when some view has focus, because hiding it
                    // needs that view's window token.
                    if (getCurrentFocus() != null) {
                        inputMethodManager.hideSoftInputFromWindow(
                                getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } else {
                    Animation loadAnimation = AnimationUtils.loadAnimation(
                            VideoLibraryActivity.this, R.anim.menu_in);
                    // The panel is made visible before the slide-in animation is attached. Focus
                    // and the keyboard then go to the URL field.
                    urlLayout.setVisibility(View.VISIBLE);
                    urlLayout.setAnimation(loadAnimation);
                    urlInput.requestFocus();
                    inputMethodManager.showSoftInput(urlInput, 0);
                }
                // The flag is flipped after either branch, so it always matches the visibility
                // just set.
                isUrlLayoutShown = !isUrlLayoutShown;
            }
        });

        videoGrid.setOnItemClickListener(this);
        videoGrid.setOnCreateContextMenuListener(this);
        // videoAdapter is created in onResume, which runs before the user can scroll.
        videoGrid.setOnScrollListener(new OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading pauses during a fling and resumes on idle or touch scrolling, so quick
                // scrolls skip cells that go off screen.
                if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
                    videoAdapter.pauseLoading();
                } else {
                    videoAdapter.resumeLoading();
                }

            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        // The order of these entries must match the index switch below: 0 about, 1 share, 2 rate,
        // 3 exit.
        List<Map<String, Object>> drawerData = new ArrayList<Map<String, Object>>();
        Resources resources = VideoLibraryActivity.this.getResources();
        Map<String, Object> drawerItem = new HashMap<String, Object>();
        drawerItem.put("title", resources.getString(R.string.about));
        drawerItem.put("img", R.drawable.about);
        drawerData.add(drawerItem);
        drawerItem = new HashMap<String, Object>();
        drawerItem.put("title", resources.getString(R.string.share));
        drawerItem.put("img", R.drawable.share);
        drawerData.add(drawerItem);
        drawerItem = new HashMap<String, Object>();
        drawerItem.put("title", resources.getString(R.string.rate));
        drawerItem.put("img", R.drawable.rate);
        drawerData.add(drawerItem);
        drawerItem = new HashMap<String, Object>();
        drawerItem.put("title", resources.getString(R.string.exit));
        drawerItem.put("img", R.drawable.exit);
        drawerData.add(drawerItem);
        SimpleAdapter adapter = new SimpleAdapter(this, drawerData,
                R.layout.slidedrawer_list_item, new String[]{"title", "img"},
                new int[]{R.id.title, R.id.img});
        drawerList.setAdapter(adapter);
        drawerList.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int index,
                                    long id) {
                switch (index) {
                    case 0:
                        // The OK button's listener is empty, so tapping it only dismisses the
                        // dialog.
                        new AlertDialog.Builder(VideoLibraryActivity.this)
                                .setTitle(R.string.about)
                                .setMessage(R.string.aboutcontext)
                                .setNegativeButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {

                                            }
                                        }).show();
                        break;
                    case 1:
                        // Sends a plain-text message through a chooser titled with the activity
                        // title.
                        Intent shareintent = new Intent(Intent.ACTION_SEND);
                        shareintent.setType("text/plain");
                        shareintent.putExtra(Intent.EXTRA_SUBJECT,
                                getString(R.string.share));
                        shareintent.putExtra(
                                Intent.EXTRA_TEXT,
                                VideoLibraryActivity.this.getResources()
                                        .getString(R.string.share_context));
                        VideoLibraryActivity.this.startActivity(Intent
                                .createChooser(shareintent,
                                        VideoLibraryActivity.this.getTitle()));
                        break;
                    case 2:
                        // Builds a market: link to this app's own package name.
                        String url = "market://details?id="
                                + VideoLibraryActivity.this.getPackageName();
                        Uri uri = Uri.parse(url);
                        try {
                            // getLaunchIntentForPackage returns null when the store app is absent.
                            // The call on the next line then throws NullPointerException, and the
                            // catch opens the plain link instead.
                            Intent intent = getPackageManager()
                                    .getLaunchIntentForPackage(
                                            "com.android.vending");
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            // No store app installed: let any handler open the market link
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                        break;
                    case 3:
                        new ExitDialog(VideoLibraryActivity.this).display();
                        break;
                    default:
                        break;
                }
            }
        });

        // The thumbnail loader is kept for the footer image in onResume.
        thumbLoader = new ThumbnailLoader(this);
        // Runs after playPath is restored above, so currentIndex points to the saved video when it
        // is still on the device.
        videoList = queryVideos();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Both broadcasts carry the volume's file: URI, which a filter without a scheme rejects.
        intentFilter.addDataScheme("file");
        // Registered here and unregistered in onDestroy, so the two calls pair over the activity's
        // lifetime.
        registerReceiver(mediaReceiver, intentFilter);

    }

    /**
     * Returns null when the resolver gives no cursor, otherwise a list sorted by title, which may
     * be empty. As a side effect it sets currentVideo and currentIndex to the row whose DATA
     * equals playPath. If several rows match, the last one wins; if none match, currentIndex keeps
     * its old value, or becomes 0 when that is past the end of the new list. getColumnIndexOrThrow
     * throws IllegalArgumentException if a column is absent.
     */
    public final List<VideoInfo> queryVideos() {
        List<VideoInfo> list = null;
        ContentResolver contentResolver = getContentResolver();
        // A null projection returns every column. Rows come back sorted by title, so list
        // positions follow title order.
        Cursor videoData = contentResolver.query(
                android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, null, null, Media.TITLE);
        if (videoData != null) {
            list = new ArrayList<VideoInfo>();
            try {
                // Counts rows in step with list.add, so i is always the new item's position in the
                // list.
                int i = 0;
                while (videoData.moveToNext()) {
                    int id = videoData.getInt(videoData
                            .getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    String title = videoData.getString(videoData
                            .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    String album = videoData.getString(videoData
                            .getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
                    String artist = videoData.getString(videoData
                            .getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
                    String display_name = videoData
                            .getString(videoData
                                    .getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                    String mime_type = videoData
                            .getString(videoData
                                    .getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                    String data = videoData.getString(videoData
                            .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    // Duration is read as an int and widened to long for VideoInfo.
                    long duration = videoData.getInt(videoData
                            .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    long size = videoData.getLong(videoData
                            .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    VideoInfo info = new VideoInfo(id, title, album, artist,
                            display_name, mime_type, data, size, duration);
                    list.add(info);
                    // When the same path appears twice, the later row overwrites the earlier
                    // match.
                    if (data.equals(playPath)) {
                        currentVideo = info;
                        currentIndex = i;
                    }
                    i++;
                }
                // This keeps onResume's videoList.get(currentIndex) in range. For example, an old
                // index of 7 with only 5 videos becomes 0.
                if (currentIndex >= list.size()) {
                    currentIndex = 0;
                }
            } finally {
                // The cursor is closed even when a missing column makes getColumnIndexOrThrow
                // throw.
                videoData.close();
            }
        }
        return list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoList != null) {
            if (!videoList.isEmpty()) {
                // Re-reads the current video on each resume, so a change made by a grid tap or by
                // the media receiver shows in the footer.
                currentVideo = videoList.get(currentIndex);
                playTitle.setText(currentVideo.getTitle());
                thumbLoader.loadThumbnail(lastImage, currentVideo.getPath());

                // The duration of 0 case gives 0 instead of dividing by zero. For example,
                // playedTime 30000 and duration 120000 give 3000000 / 120000 = 25 percent.
                int progress = currentVideo.getDuration() != 0 ? (int) (playedTime * 100 / currentVideo
                        .getDuration()) : 0;
                timeline.setProgress(progress);
            }
        }
        // A fresh adapter over the current videoList is set on every resume, so a list that the
        // receiver replaced appears here.
        videoAdapter = new VideoAdapter(this, videoList);
        videoAdapter.notifyDataSetChanged();
        videoGrid.setAdapter(videoAdapter);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;

        // Paired with AdManager.onPause in onPause.
        AdManager.onResume(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back key is handled in three stages. When the drawer is open, only the drawer
            // branch runs. Otherwise an open URL panel is hidden. Only when neither applies is the
            // play state saved and the exit dialog shown.
            case KeyEvent.KEYCODE_BACK:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawers();
                    // Returns false, so the key is not reported as consumed. Only the drawer
                    // closes.
                    return false;
                } else {
                    if (isUrlLayoutShown) {
                        Animation loadAnimation = AnimationUtils.loadAnimation(
                                VideoLibraryActivity.this, R.anim.menu_out);
                        urlLayout.setAnimation(loadAnimation);
                        urlLayout.setVisibility(View.GONE);
                        isUrlLayoutShown = false;
                        return false;
                    } else {
                        // prefs may have been nulled by an earlier pass through this branch in
                        // which the exit was then cancelled.
                        if (prefs == null) {
                            prefs = PreferenceManager.getDefaultSharedPreferences(this);
                        }
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putInt("playedTime", playedTime);
                        edit.putString("playPath", playPath);
                        // commit writes synchronously, so the state is stored before the exit
                        // dialog appears.
                        edit.commit();
                        prefs = null;
                        // clear() empties the list object itself, so any other holder of the same
                        // reference also sees it empty. The field is then nulled.
                        if (videoList != null) {
                            videoList.clear();
                        }
                        videoList = null;
                        Log.e("", "exitttttttttttttttttttttttttttttt");
                        new ExitDialog(this).display();
                    }
                }
                // Consuming the back key keeps the activity open, so leaving is up to the exit
                // dialog.
                return true;
        }
        // All keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        AdManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mediaReceiver);
        ExitDialog.release(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the grid's adapter, so position is also its index in the list the
        // adapter was built from.
        VideoInfo info = (VideoInfo) parent.getItemAtPosition(position);
        String newPlayPath = info.getPath();
        currentIndex = position;
        // Tapping the playing video again keeps playedTime. Picking another path stores it and
        // restarts the time at 0. For example, tapping path B while A is at 40000 sets playPath to
        // B and playedTime to 0.
        if (playPath.equals(newPlayPath)) {
            isPlayChanged = false;
        } else {
            isPlayChanged = true;
            playPath = newPlayPath;
            playedTime = 0;
        }
        System.out.println(newPlayPath);
        startActivity(new Intent(this, VideoPlayerActivity.class));
    }

}
