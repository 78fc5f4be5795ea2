/*
 * Shared setup for the library and player tests. It clears VideoLibraryActivity's static fields,
 * creates one empty .mp4 per name in a temporary folder and registers FolderMediaProvider for that
 * folder under MediaStore's authority, so the screens' media queries list those files. It also has
 * small helpers that run pending main-looper work and read back the resource id behind an
 * ImageView.
 */
package kx.com.app.equalizer.video;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.IOException;

import mediastore.FolderMediaProvider;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

/** The device that the library and player tests start from. */
final class TestDevice {
    private TestDevice() {
    }

    /** Forgets what the library remembered and serves one empty video per name as MediaStore's. */
    static void videos(TemporaryFolder folder, String... names) throws IOException {
        // The static fields would otherwise keep the list, selection, position or URL mode left by
        // an earlier test.
        VideoLibraryActivity.videoList = null;
        VideoLibraryActivity.currentIndex = 0;
        VideoLibraryActivity.playPath = "";
        VideoLibraryActivity.playedTime = 0;
        VideoLibraryActivity.isUrlPlay = false;
        for (String name : names) {
            // The files are empty, so they have no real duration or frame unless a test registers
            // them with ShadowMediaMetadataRetriever.
            folder.newFile(name + ".mp4");
        }
        FolderMediaProvider.folder = folder.getRoot();
        // Registering under MediaStore.AUTHORITY routes the activity's MediaStore queries to this
        // provider.
        Robolectric.setupContentProvider(FolderMediaProvider.class, MediaStore.AUTHORITY);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int resourceOf(ImageView image) {
        // Returns the resource id that the current drawable was created from, which is how tests
        // recognise the placeholder.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}
