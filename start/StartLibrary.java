/*
 * Registers the folder provider before the launcher activity is built, so the library screen's
 * MediaStore reads resolve against that folder. It then reads the grid's adapter and the footer
 * views and prints them, so its output reflects whatever the screen loaded during setup.
 */
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nimblesoft.equalizervideo.pay.R;

import java.io.File;

import mediastore.FolderMediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start under Robolectric, not a test: the README's start command runs it alone. It
 * serves the folder named by -Dvideos as the device's MediaStore videos, launches the manifest's
 * launcher activity through the manifest's Application and prints what the library screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLibrary {
    @Test
    public void start() throws Exception {
        // Without -Dvideos, the working directory is served.
        FolderMediaProvider.folder = new File(System.getProperty("videos", "."));
        Robolectric.setupContentProvider(FolderMediaProvider.class, MediaStore.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no launcher activity, which then fails on
        // getComponent().
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Screen: " + screen.getClass().getName());
        GridView grid = screen.findViewById(R.id.videoListview);
        ListAdapter cells = grid.getAdapter();
        System.out.println("Videos: " + cells.getCount());
        for (int i = 0; i < cells.getCount(); i++) {
            // Each cell is inflated fresh with a null convertView, only to read its title.
            TextView title = cells.getView(i, null, grid).findViewById(R.id.title);
            System.out.println("  " + title.getText());
        }
        TextView footer = screen.findViewById(R.id.playtitle);
        ProgressBar timeline = screen.findViewById(R.id.timeline);
        System.out.println("Last played: " + footer.getText() + " (" + timeline.getProgress() + "%)");
    }
}
