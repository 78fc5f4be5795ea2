/*
 * Shows a splash screen that doubles as a privacy-consent screen, in one of two modes chosen by
 * the "splash_type" extra. Mode 0 uses a full-screen themed layout and fades in its images. Any
 * other value uses a centered dialog-sized window whose content stays hidden until PrivacyHelper
 * reports consent. Images, backgrounds and colours come from intent extras, each with a built-in
 * default. The start button is enabled only while the privacy checkbox is ticked; pressing it
 * stores the PrivacyHelper flags, returns RESULT_OK and finishes.
 */
package net.fenvaro.android.xmlparser.splash;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.nimblesoft.equalizervideo.pay.R;

import net.fenvaro.android.xmlparser.PrivacyActivity;

import unnamed.ActivityHelper;
import unnamed.CompatActivity;
import unnamed.CompoundButtonHelper;
import unnamed.ConsentCallback;
import unnamed.ContextResources;
import unnamed.PrivacyHelper;
import unnamed.SplashAnimationListener;

public class SplashScreenActivity extends CompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ConsentCallback {
    public ImageView appNameImage;
    public ImageView topImage;
    public Button startButton;
    public RelativeLayout rootLayout;
    public LinearLayout contentLayout;
    public LinearLayout privacyLayout;
    public TextView agreeText;
    public TextView privacyPolicyText;
    public AppCompatCheckBox privacyCheckBox;

    /**
     * Kept in fields so onDestroy can cancel them. translateAnimation is set only by
     * revealButtons.
     */
    public AlphaAnimation fadeAnimation;
    public Animation translateAnimation;

    /**
     * The last consent result. onBackPressed uses it to decide whether back closes the app.
     */
    public boolean privacyChecked;

    /**
     * 0 selects full-screen mode and any other value the dialog layout, but onConsentResult acts
     * only for 0 and 1.
     */
    public int splashType;

    /**
     * State sets for the checkbox tint. ColorStateList uses the first set that matches.
     */
    public int[][] checkBoxStates = new int[2][];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        splashType = getIntent().getIntExtra("splash_type" , 0);
        if (splashType == 0) {
            // The theme is set before super.onCreate and setContentView so it is in place when the
            // views are inflated.
            setTheme(R.style.system_splash);
        } else {
            // Dialog mode sizes the window to its content and centers it.
            getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.CENTER);
        }
        super.onCreate(savedInstanceState);

        setContentView(splashType == 0 ? R.layout.layout_splash_fullscreen : R.layout.layout_splash_dialog);

        if (splashType == 0) {
            // From Lollipop, the layout extends under the navigation bar and the bar gets a fixed
            // colour. On KitKat, a translucent navigation flag is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(0x4d212121);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window window = getWindow();
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }

        appNameImage = findViewById(R.id.iv_app_name);
        privacyCheckBox = findViewById(R.id.cb_privacy);
        agreeText = findViewById(R.id.tv_privacy);
        privacyPolicyText = findViewById(R.id.tv_privacy_policy);
        startButton = findViewById(R.id.btn_start);
        appNameImage.setVisibility(getIntent().getBooleanExtra("splash_app_name_visibility" , true) ? View.VISIBLE : View.GONE);
        appNameImage.setImageResource(getIntent().getIntExtra("splash_app_name_resource" , R.drawable.ic_app_name));
        startButton.setBackgroundResource(getIntent().getIntExtra("splash_button_bg_resource" , R.drawable.drawable_splash_dialog_start_button));
        startButton.setTextColor(getIntent().getIntExtra("splash_button_text_color" , Color.WHITE));
        agreeText.setTextColor(getIntent().getIntExtra("splash_agree_text_color" , Color.WHITE));
        privacyPolicyText.setTextColor(getIntent().getIntExtra("splash_privacy_text_color" , ContextResources.getColor(this , R.color.splashPrivacyTextColor)));

        // An unchecked box matches the first set and gets the unchecked colour. A checked, enabled
        // box skips it and matches the enabled set, getting the checked colour.
        checkBoxStates[0] = new int[]{-android.R.attr.state_checked};
        checkBoxStates[1] = new int[]{android.R.attr.state_enabled};
        int checkBoxColors[] = new int[] {
                getIntent().getIntExtra("splash_check_bok_unchecked_color" , ContextResources.getColor(this , R.color.splashCheckBoxUnCheckColor)),
                getIntent().getIntExtra("splash_check_box_checked_color" , ContextResources.getColor(this , R.color.splashCheckBoxCheckColor))
        };
        ColorStateList checkBoxTintList = new ColorStateList(checkBoxStates , checkBoxColors);
        // The start button starts out matching the checkbox. Later changes arrive through
        // onCheckedChanged once the listener is attached below.
        startButton.setEnabled(privacyCheckBox.isChecked());
        CompoundButtonHelper.setButtonTintList(privacyCheckBox , checkBoxTintList);

        if (splashType == 0) {
            rootLayout = findViewById(R.id.rl_content_layout);
            topImage = findViewById(R.id.iv_splash_top);
            privacyLayout = findViewById(R.id.ll_privacy);
            rootLayout.setBackgroundResource(getIntent().getIntExtra("splash_bg_resource" , R.drawable.drawable_splash_bg));
            topImage.setVisibility(getIntent().getBooleanExtra("splash_top_visibility", true) ? View.VISIBLE : View.GONE);
            topImage.setBackgroundResource(getIntent().getIntExtra("splash_top_resource", R.drawable.ic_splash_top));

            // A 0-to-1 fade over 2500 ms, linear. The one instance drives both images, and its
            // listener receives this activity.
            fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeAnimation.setDuration(2500);
            fadeAnimation.setInterpolator(new LinearInterpolator());
            fadeAnimation.setAnimationListener(new SplashAnimationListener(this));

            topImage.startAnimation(fadeAnimation);
            appNameImage.startAnimation(fadeAnimation);
        } else {
            contentLayout = findViewById(R.id.ll_content_layout);
            contentLayout.setBackgroundResource(getIntent().getIntExtra("splash_bg_resource", R.drawable.drawable_splash_bg));
            contentLayout.setVisibility(View.GONE);

            // This activity is both the context and the callback. The content layout stays gone
            // until onConsentResult runs.
            PrivacyHelper.requestConsentStatus(this , this);
        }

        agreeText.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        startButton.setOnClickListener(this);
        privacyCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != fadeAnimation) {
            fadeAnimation.cancel();
            fadeAnimation = null;
        }

        if (null != translateAnimation) {
            translateAnimation.cancel();
            translateAnimation = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes the affinity only when privacy is required and consent is true. Otherwise
        // it does nothing, because super is never called.
        if (PrivacyHelper.isPrivacyRequired(this) && privacyChecked) {
            ActivityHelper.finishAffinity(this);
        }
    }

    /**
     * Runs at most once per activity: after the first call the button is visible, so the condition
     * fails. privacyLayout is found only in mode 0.
     */
    public final void revealButtons() {
        if (startButton.getVisibility() != View.VISIBLE
                && privacyLayout.getVisibility() != View.VISIBLE
                && PrivacyHelper.isPrivacyRequired(this)) {
            startButton.setVisibility(View.VISIBLE);
            privacyLayout.setVisibility(View.VISIBLE);
            // One animation instance is started on both views, so they move together.
            translateAnimation = AnimationUtils.loadAnimation(SplashScreenActivity.this , R.anim.anim_translate);
            startButton.startAnimation(translateAnimation);
            privacyLayout.startAnimation(translateAnimation);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switches the start button between its enabled and disabled text colours, both taken from
        // extras that default to white.
        if (buttonView.getId() == R.id.cb_privacy) {
            startButton.setEnabled(isChecked);
            startButton.setTextColor(isChecked ?
                    getIntent().getIntExtra("splash_button_text_color" , Color.WHITE)
                    : getIntent().getIntExtra("splash_button_disable_text_color" , Color.WHITE));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_privacy) {
            // Tapping the agree text toggles the checkbox, which in turn calls onCheckedChanged.
            privacyCheckBox.toggle();
        } else if (v.getId() == R.id.tv_privacy_policy) {
            try {
                Intent intent = new Intent(SplashScreenActivity.this , PrivacyActivity.class);
                intent.putExtra("privacy_url" , "http://policy-host.example/protocol/privacy.txt");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.btn_start) {
            // The first-time flag comes from an extra that defaults to false, and the privacy
            // screen is marked as no longer to be shown.
            PrivacyHelper.setShowFirstTime(this, getIntent().getBooleanExtra("splash_show_first_time", false));
            PrivacyHelper.setShowPrivacy(this , false);

            setResult(RESULT_OK);
            finish();
            // Passing 0 and 0 turns off the exit transition.
            overridePendingTransition(0 , 0);
        }
    }

    @Override
    public void onConsentResult(boolean result) {
        // Stored for onBackPressed.
        privacyChecked = result;
        // Mode 0 with consent reveals the buttons; mode 0 without consent changes nothing.
        if (result && splashType == 0) {
            revealButtons();
        } else if (!result && splashType == 1) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(0 , 0);
        } else if (result && splashType == 1) {
            // In dialog mode with consent, the hidden content is shown.
            if (null != contentLayout) {
                contentLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
