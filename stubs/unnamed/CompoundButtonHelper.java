package unnamed;

import android.content.res.ColorStateList;
import android.widget.CompoundButton;

/** Stand-in for the support library's compound button helper. */
public final class CompoundButtonHelper {
    private CompoundButtonHelper() {
    }

    public static void setButtonTintList(CompoundButton button, ColorStateList tint) {
        button.setButtonTintList(tint);
    }
}
