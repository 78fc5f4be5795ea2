package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore.Video.Media;

import java.io.File;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Stand-in for the platform's media provider: it serves the files of one folder as MediaStore
 * video rows, ordered by title (title from the file name, DATA the path, SIZE the file's length,
 * DURATION as the file's metadata gives it). With no folder there is no media volume, and a query
 * gives no cursor. Register it for MediaStore.AUTHORITY.
 */
public class FolderMediaProvider extends ContentProvider {
    public static File folder;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Projection, selection, its arguments and sortOrder are all ignored: every query returns all
     * nine columns for every file, sorted by title, whereas the platform provider projects,
     * filters and sorts as asked.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        File[] files = folder == null ? null : folder.listFiles(File::isFile);
        if (files == null) {
            return null;
        }
        Arrays.sort(files, Comparator.comparing(FolderMediaProvider::title));
        MatrixCursor cursor = new MatrixCursor(new String[]{Media._ID, Media.TITLE, Media.ALBUM,
                Media.ARTIST, Media.DISPLAY_NAME, Media.MIME_TYPE, Media.DATA, Media.DURATION, Media.SIZE});
        int id = 1;
        for (File file : files) {
            cursor.addRow(new Object[]{id++, title(file), null, null, file.getName(),
                    URLConnection.guessContentTypeFromName(file.getName()), file.getAbsolutePath(),
                    duration(file), file.length()});
        }
        return cursor;
    }

    private static String title(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static long duration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Long.parseLong(ms);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing left to free
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Insert, delete and update change nothing in this stub, unlike the platform media provider.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
