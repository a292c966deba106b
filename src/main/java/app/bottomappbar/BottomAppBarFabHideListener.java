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
        ++bar.animatingModeChangeCounter;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        bar.dispatchAnimationEnd();
        // Cleared only after dispatchAnimationEnd has run, so a new FAB animation is not seen as
        // started while this one ends.
        bar.Q = null;
    }
}
