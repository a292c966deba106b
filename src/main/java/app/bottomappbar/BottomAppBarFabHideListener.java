package app.bottomappbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * Same pattern as the bar hide listener, but for the FAB animation held in Q.
 */
public class BottomAppBarFabHideListener extends AnimatorListenerAdapter {

    public final BottomAppBar bar;

    public BottomAppBarFabHideListener(final BottomAppBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        ++bar.U;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        BottomAppBar.w(bar);
        // Cleared only after w has run, so a new FAB animation is not seen as started while this
        // one ends.
        bar.Q = null;
    }
}
