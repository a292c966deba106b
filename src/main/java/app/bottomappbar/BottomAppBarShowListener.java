/*
 * Animator listener bound to a bottom app bar; it overrides only the start callback, so end,
 * cancel and repeat keep the adapter's empty behaviour.
 */
package app.bottomappbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public class BottomAppBarShowListener extends AnimatorListenerAdapter {

    public final BottomAppBar bar;

    public BottomAppBarShowListener(final BottomAppBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        throw null;
    }
}
