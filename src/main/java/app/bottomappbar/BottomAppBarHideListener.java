/*
 * Animator listener that counts each start on the bar's animatingModeChangeCounter and, on end,
 * lets the bar dispatch the animation end before it clears the bar's P field.
 */
package app.bottomappbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public class BottomAppBarHideListener extends AnimatorListenerAdapter {

    public final BottomAppBar bar;

    public BottomAppBarHideListener(final BottomAppBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Count the running animations
        ++bar.animatingModeChangeCounter;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        bar.dispatchAnimationEnd();
        bar.P = null;
    }
}
