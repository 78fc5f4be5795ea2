/*
 * Application subclass that installs its base context when attached, returns fixed defaults for
 * the parent's hooks, and on creation initialises StartupConfig and then gives it the resolved
 * primary colour.
 */
package equalizer.video.player.app;

import android.content.Context;

import com.google.ads.consent.DebugGeography;
import com.nimblesoft.equalizervideo.pay.R;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

import unnamed.ContextResources;
import unnamed.ContextInstaller;
import unnamed.StartupConfig;
import unnamed.TheProductHasBeenUpdated;

public class MyApplication extends AbstractApplication {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs only after the parent has attached the base context, so install gets the same
        // context this application now wraps.
        ContextInstaller.install(base);
    }

    @Override
    public int h() {
        return 0;
    }

    @Override
    public String[] f() {
        return new String[]{};
    }

    @Override
    public boolean d() {
        return false;
    }

    @Override
    public String i() {
        return null;
    }

    @Override
    public DebugGeography b() {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        StartupConfig.init(getApplicationContext(), TheProductHasBeenUpdated.class.getName(), true);
        // Called after init, with the colour read from this application's colorPrimary resource.
        StartupConfig.setPrimaryColor(ContextResources.getColor(this, R.color.colorPrimary));
    }
}
