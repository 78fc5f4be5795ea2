/*
 * Animation listener for SplashScreenActivity that ignores the animation's start and repeats and
 * acts only when it ends. At that point the stored privacy flag decides: while it is set, the
 * activity itself receives the consent status; otherwise the activity ends with RESULT_OK.
 */
package unnamed;

import android.app.Activity;
import android.view.animation.Animation;

import net.fenvaro.android.xmlparser.splash.SplashScreenActivity;

/**
 * When the full-screen splash has faded in, it asks for the consent status so that the start
 * button and the privacy row appear, or closes with RESULT_OK once privacy is no longer required.
 */
public class SplashAnimationListener implements Animation.AnimationListener {
    private final SplashScreenActivity activity;

    public SplashAnimationListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (PrivacyHelper.isPrivacyRequired(activity)) {
            // The activity is passed both as context and as callback, so SplashScreenActivity must
            // implement ConsentCallback.
            PrivacyHelper.requestConsentStatus(activity, activity);
        } else {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
