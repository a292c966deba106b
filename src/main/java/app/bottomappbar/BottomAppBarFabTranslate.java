package app.bottomappbar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * FAB visibility callback that moves the button horizontally and then shows it again.
 */
public class BottomAppBarFabTranslate extends FloatingActionButton.a_2 {

    public final BottomAppBar bar;
    public final int offset;

    public BottomAppBarFabTranslate(final BottomAppBar bar, final int offset) {
        this.bar = bar;
        this.offset = offset;
    }

    @Override
    public void a(final FloatingActionButton fab) {
        // Move the button to its new position, then bring it back
        fab.setTranslationX(bar.A(offset));
        // The shown callback calls back into the bar once the button is visible again.
        fab.m(new FloatingActionButton.a_2() {
            @Override
            public void b(FloatingActionButton fab) {
                BottomAppBar.w(bar);
            }
        }, true);
    }
}
