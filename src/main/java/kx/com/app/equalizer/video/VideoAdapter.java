/*
 * Adapter over a list of VideoInfo that inflates video_item cells, sets the title and fills the
 * image through ThumbnailLoader. The loading flag picks between decoding a frame and the cheap
 * placeholder. pauseLoading and resumeLoading toggle that flag, and resuming calls
 * notifyDataSetChanged so the grid calls getView again for its visible cells.
 */
package kx.com.app.equalizer.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nimblesoft.equalizervideo.pay.R;

import java.util.Collections;
import java.util.List;

/**
 * The library grid's cells: each video's thumbnail and title. While loading is paused (a fling),
 * cells show the placeholder; resuming binds the visible cells again with their thumbnails.
 */
public class VideoAdapter extends BaseAdapter {
    private final Context context;
    private final List<VideoInfo> videos;
    private final ThumbnailLoader thumbLoader;
    private boolean loading = true;

    public VideoAdapter(Context context, List<VideoInfo> videos) {
        this.context = context;
        // A null list becomes an empty one, so getCount is 0 and the grid shows nothing instead of
        // failing.
        this.videos = videos != null ? videos : Collections.<VideoInfo>emptyList();
        this.thumbLoader = new ThumbnailLoader(context);
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public VideoInfo getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as they are; both the title and the image are set again below,
        // so no stale content from an earlier position remains.
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.video_item, parent, false);
        VideoInfo video = getItem(position);
        ((TextView) cell.findViewById(R.id.title)).setText(video.getTitle());
        ImageView thumbnail = cell.findViewById(R.id.img);
        if (loading) {
            // Thumbnail decoding is synchronous, so each bound cell costs a file read on the UI
            // thread.
            thumbLoader.loadThumbnail(thumbnail, video.getPath());
        } else {
            thumbnail.setImageResource(R.drawable.thumbnail);
        }
        return cell;
    }

    public void pauseLoading() {
        loading = false;
    }

    public void resumeLoading() {
        // Rebinding happens only on a real change from paused to loading; a repeated resume does
        // not refresh the grid again.
        if (!loading) {
            loading = true;
            notifyDataSetChanged();
        }
    }
}
