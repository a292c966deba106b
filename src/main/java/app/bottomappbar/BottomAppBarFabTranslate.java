/*
 * Moves the floating action button once it has finished hiding to the bar's horizontal position
 * for the stored offset, then shows it again; the bar hears that the animation ended only after
 * the show completes.
 */
package app.bottomappbar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class BottomAppBarFabTranslate extends FloatingActionButton.OnVisibilityChangedListener {

    public final BottomAppBar bar;
    /**
     * Passed to getFabTranslationX to pick the button's target X.
     */
    public final int offset;

    public BottomAppBarFabTranslate(final BottomAppBar bar, final int offset) {
        this.bar = bar;
        this.offset = offset;
    }

    @Override
    public void onHidden(final FloatingActionButton fab) {
        // Move the button to its new position, then bring it back
        fab.setTranslationX(bar.getFabTranslationX(offset));
        fab.show(new FloatingActionButton.OnVisibilityChangedListener() {
            @Override
            public void onShown(FloatingActionButton fab) {
                bar.dispatchAnimationEnd();
            }
        }, true);
    }
}
