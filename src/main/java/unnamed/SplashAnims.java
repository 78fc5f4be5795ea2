package unnamed;

import com.nimblesoft.equalizervideo.pay.R;

/**
 * The splash's anim resources.
 */
public final class SplashAnims {
    public static final int anim_translate = R.anim.anim_translate;

    private SplashAnims() {
    }
}
