/*
 * Tests for SplashScreenActivity, driven by intent extras: splash_type 0 gives a full screen that
 * fades in before offering consent, and 1 gives a dialog. Consent is kept in preferences (the
 * "splash_privacy" file and PrivacyHelper). A second start after consent, or with privacy turned
 * off, finishes at once with RESULT_OK. Some tests build only through create() so they can check
 * the screen before the fade runs.
 */
package net.fenvaro.android.xmlparser.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.nimblesoft.equalizervideo.pay.R;

import java.util.concurrent.TimeUnit;

import net.fenvaro.android.xmlparser.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.PrivacyHelper;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    /**
     * splash_type 0 is the full screen and 1 the dialog; other extras are added by each test.
     */
    private static Intent splash(int type) {
        return new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .putExtra("splash_type", type);
    }

    /**
     * Runs the whole lifecycle to visible; a screen that has nothing to ask is already finishing
     * when this returns.
     */
    private static SplashScreenActivity start(Intent intent) {
        return Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
    }

    /** Shows the created screen and lets its 2.5 s fade run. */
    private static void fade(ActivityController<SplashScreenActivity> created) {
        // The rest of the lifecycle after create(); 3000 ms covers the 2.5 s fade with some
        // margin.
        created.start().resume().visible();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
    }

    @Test
    public void fullScreenFadesInThenAsksForConsentOnce() {
        // Only created, so the hidden state before the fade and the running alpha animations can
        // be checked.
        ActivityController<SplashScreenActivity> created = Robolectric.buildActivity(SplashScreenActivity.class,
                splash(0).putExtra("splash_show_first_time", true)
                        .putExtra("splash_button_text_color", Color.YELLOW)
                        .putExtra("splash_button_disable_text_color", Color.GRAY)).create();
        SplashScreenActivity activity = created.get();
        Button start = activity.findViewById(R.id.btn_start);
        View privacy = activity.findViewById(R.id.ll_privacy);
        assertEquals(View.GONE, start.getVisibility());
        assertEquals(View.GONE, privacy.getVisibility());
        assertTrue(activity.findViewById(R.id.iv_splash_top).getAnimation() instanceof AlphaAnimation);
        assertTrue(activity.findViewById(R.id.iv_app_name).getAnimation() instanceof AlphaAnimation);
        fade(created);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.VISIBLE, privacy.getVisibility());
        // The start button stays disabled until consent is ticked.
        assertFalse(start.isEnabled());

        // Clicking the consent text ticks the box, enabling start with the enabled colour.
        // Clicking the checkbox unticks it and applies the disabled colour.
        activity.findViewById(R.id.tv_privacy).performClick();
        assertTrue(start.isEnabled());
        assertEquals(Color.YELLOW, start.getCurrentTextColor());
        activity.findViewById(R.id.cb_privacy).performClick();
        assertFalse(start.isEnabled());
        assertEquals(Color.GRAY, start.getCurrentTextColor());
        // Ticked again so that start is enabled for the click below.
        activity.findViewById(R.id.cb_privacy).performClick();

        // Accepting finishes with RESULT_OK, marks privacy as no longer required and stores true
        // under splash_show_first_time.
        start.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(PrivacyHelper.isPrivacyRequired(activity));
        assertTrue(activity.getSharedPreferences("splash_privacy", 0).getBoolean("splash_show_first_time", false));

        // Started again (full screen, the default), the splash fades in and closes without asking.
        SplashScreenActivity again = start(new Intent(activity, SplashScreenActivity.class));
        assertEquals(View.GONE, ((View) again.findViewById(R.id.btn_start)).getVisibility());
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    public void dialogShowsItsContentOnlyWhileConsentIsNeeded() {
        SplashScreenActivity activity = start(splash(1));
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.ll_content_layout)).getVisibility());
        // A touch beside the dialog leaves it open.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -50, -50, 0));
        assertFalse(activity.isFinishing());

        // With privacy turned off, the dialog has nothing to show and finishes straight away.
        PrivacyHelper.setShowPrivacy(activity, false);
        SplashScreenActivity later = start(splash(1));
        assertTrue(later.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(later).getResultCode());
    }

    @Test
    public void extrasSetImagesAndColours() {
        // false hides the app name and top images; the two colour extras set the consent text and
        // policy link colours.
        SplashScreenActivity activity = start(splash(0).putExtra("splash_app_name_visibility", false)
                .putExtra("splash_top_visibility", false)
                .putExtra("splash_agree_text_color", Color.RED)
                .putExtra("splash_privacy_text_color", Color.BLUE));
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.iv_app_name)).getVisibility());
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.iv_splash_top)).getVisibility());
        assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.tv_privacy)).getCurrentTextColor());
        assertEquals(Color.BLUE, ((TextView) activity.findViewById(R.id.tv_privacy_policy)).getCurrentTextColor());

        // Without extras, the images stay visible and the colours and background come from
        // resources.
        SplashScreenActivity plain = start(splash(0));
        assertEquals(View.VISIBLE, ((View) plain.findViewById(R.id.iv_app_name)).getVisibility());
        assertEquals(plain.getColor(R.color.splashPrivacyTextColor),
                ((TextView) plain.findViewById(R.id.tv_privacy_policy)).getCurrentTextColor());
        assertEquals(R.drawable.drawable_splash_bg,
                shadowOf(plain.findViewById(R.id.rl_content_layout).getBackground()).getCreatedFromResId());
    }

    @Test
    public void policyLinkOpensThePolicyPage() {
        SplashScreenActivity activity = start(splash(1));
        activity.findViewById(R.id.tv_privacy_policy).performClick();
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), policy.getComponent().getClassName());

        // The policy address is plain http, so the manifest must allow cleartext traffic, as the
        // next assertion checks.
        assertEquals("http://policy-host.example/protocol/privacy.txt", policy.getStringExtra("privacy_url"));
        assertTrue((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0);

        // The policy page holds a WebView as the first child of its content view and loads
        // privacy_url into it.
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, policy).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        assertEquals(policy.getStringExtra("privacy_url"), shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void backEndsTheTaskOnlyAfterConsentWasAsked() {
        ActivityController<SplashScreenActivity> created =
                Robolectric.buildActivity(SplashScreenActivity.class, splash(0)).create();
        // Back is ignored until the fade has shown the consent controls; afterwards it finishes
        // the screen.
        created.get().onBackPressed();
        assertFalse(created.get().isFinishing());
        fade(created);
        SplashScreenActivity activity = created.get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
