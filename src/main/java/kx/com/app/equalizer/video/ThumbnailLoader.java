/*
 * Decodes the frame at time 0 of a video file synchronously on the calling thread and puts it into
 * an ImageView, falling back to the thumbnail drawable when the file cannot be read or yields no
 * frame. The retriever is released on every path, whether or not the read succeeded.
 */
package kx.com.app.equalizer.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.nimblesoft.equalizervideo.pay.R;

/**
 * Shows a frame of a video file as its thumbnail, or a plain placeholder when the file gives none.
 */
public class ThumbnailLoader {
    /**
     * Frames are read from the files themselves; the context is not needed for that.
     */
    public ThumbnailLoader(Context context) {
    }

    public void loadThumbnail(ImageView imageView, String path) {
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // getFrameAtTime can also return null without throwing; frame then stays null and the
            // placeholder is used.
            frame = retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            // not a readable video: the placeholder stays
        } finally {
            try {
                // Release runs in finally so that a failed setDataSource still frees the
                // retriever.
                retriever.release();
            } catch (Exception e) {
                // nothing left to free
            }
        }
        if (frame != null) {
            imageView.setImageBitmap(frame);
        } else {
            imageView.setImageResource(R.drawable.thumbnail);
        }
    }
}
