/*
 * Shows or hides the second child by visibility alone, with none of the support library's sliding,
 * dragging or scrim.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's DrawerLayout: the first child is the content, the second the
 * start drawer, shown over it while open.
 */
public class DrawerLayout extends FrameLayout {
    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        closeDrawers();
    }

    private View drawer() {
        return getChildAt(1);
    }

    /**
     * Gravity is ignored: unlike the support library, which finds the drawer by its
     * layout_gravity, this always uses the second child.
     */
    public boolean isDrawerOpen(int gravity) {
        return drawer().getVisibility() == VISIBLE;
    }

    public void openDrawer(int gravity) {
        drawer().setVisibility(VISIBLE);
    }

    public void closeDrawers() {
        drawer().setVisibility(GONE);
    }
}
