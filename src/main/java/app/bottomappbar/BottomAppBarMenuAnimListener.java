/*
 * Runs after a bottom app bar menu animation: unless it was cancelled, it inflates any pending
 * menu resource in place of the current items, then sets the menu view's translation through
 * BottomAppBarMenuRunnable, which is posted to the view when a menu was swapped and run at once
 * otherwise.
 */
package app.bottomappbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public class BottomAppBarMenuAnimListener extends AnimatorListenerAdapter {

    /**
     * Set by onAnimationCancel; an Animator also calls onAnimationEnd after a cancel, so this flag
     * stops that end from changing the menu.
     */
    public boolean cancelled;

    public final BottomAppBar bar;
    public final ActionMenuView menuView;
    public final int gravity;
    public final boolean animate;

    public BottomAppBarMenuAnimListener(BottomAppBar bar, ActionMenuView menuView, int gravity, boolean animate) {
        this.bar = bar;
        this.menuView = menuView;
        this.gravity = gravity;
        this.animate = animate;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!cancelled) {
            // Swap in the pending menu first; the new menu is positioned after the next layout pass
            final boolean replaced = bar.pendingMenuResId != 0;
            final int menuRes = bar.pendingMenuResId;
            if (menuRes != 0) {
                bar.pendingMenuResId = 0;
                // The old items are cleared first so that inflateMenu does not add to them.
                bar.getMenu().clear();
                bar.inflateMenu(menuRes);
            }
            final BottomAppBarMenuRunnable runnable = new BottomAppBarMenuRunnable(bar, menuView, gravity, animate);
            if (replaced) {
                menuView.post(runnable);
            } else {
                runnable.run();
            }
        }
    }
}
