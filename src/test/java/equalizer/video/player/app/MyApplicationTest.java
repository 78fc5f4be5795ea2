/*
 * Checks under Robolectric that the manifest's application class is MyApplication and that its
 * creation handed its base context to ContextInstaller and passed itself, an update class name and
 * its primary color to StartupConfig. The assertions read static fields that those classes keep,
 * so they hold only if startup ran during application creation.
 */
package equalizer.video.player.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nimblesoft.equalizervideo.pay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ContextInstaller;
import unnamed.StartupConfig;
import unnamed.TheProductHasBeenUpdated;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Test
    public void manifestApplicationStartsTheStartupSdk() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        // assertSame checks identity: the exact base context must be the one installed, not an
        // equal copy.
        assertSame(app.getBaseContext(), ContextInstaller.installed);
        assertSame(app, StartupConfig.context);
        assertEquals(TheProductHasBeenUpdated.class.getName(), StartupConfig.updateClassName);
        assertEquals(app.getColor(R.color.colorPrimary), StartupConfig.primaryColor);
    }
}
