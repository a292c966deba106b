package app.bottomappbar;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * Sets the menu view's horizontal translation from the bar's getActionMenuViewTranslationX for
 * the given offset and animate flag.
 */
public class BottomAppBarMenuRunnable implements Runnable {

    public final BottomAppBar bar;
    public final ActionMenuView menuView;
    public final int offset;
    public final boolean animate;

    public BottomAppBarMenuRunnable(BottomAppBar bar, ActionMenuView menuView, int offset, boolean animate) {
        this.bar = bar;
        this.menuView = menuView;
        this.offset = offset;
        this.animate = animate;
    }

    @Override
    public void run() {
        menuView.setTranslationX(bar.getActionMenuViewTranslationX(menuView, offset, animate));
    }
}
