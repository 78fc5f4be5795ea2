/*
 * Value object for one video's metadata. Path is the only field that can change after
 * construction; AudioPlayService.rename moves entries through setPath. writeToParcel and CREATOR
 * must keep the same field order: id, five strings ending with path, then size and duration.
 */
package kx.com.app.equalizer.video;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One MediaStore video row, as queryVideos reads it. Parcelable so that it travels in intents.
 */
public class VideoInfo implements Parcelable {
    private final int id;
    private final String title;
    private final String album;
    private final String artist;
    private final String displayName;
    private final String mimeType;
    /**
     * Not final, unlike the other fields, because setPath rewrites it when the file is renamed.
     */
    private String path;
    private final long size;
    private final long duration;

    public VideoInfo(int id, String title, String album, String artist,
                     String displayName, String mimeType, String path, long size, long duration) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.path = path;
        this.size = size;
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * In milliseconds, as MediaStore gives it.
     */
    public long getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Adding, removing or reordering a write here needs the same change in createFromParcel,
        // or every later field is read into the wrong slot.
        out.writeInt(id);
        out.writeString(title);
        out.writeString(album);
        out.writeString(artist);
        out.writeString(displayName);
        out.writeString(mimeType);
        out.writeString(path);
        out.writeLong(size);
        out.writeLong(duration);
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            // Java evaluates arguments from left to right, so the reads run in constructor order:
            // id, title, album, artist, displayName, mimeType, path, size, duration, which matches
            // the write order above.
            return new VideoInfo(in.readInt(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString(), in.readLong(), in.readLong());
        }

        @Override
        public VideoInfo[] newArray(int size) {
            // Yields an array of nulls for the platform to fill.
            return new VideoInfo[size];
        }
    };
}
