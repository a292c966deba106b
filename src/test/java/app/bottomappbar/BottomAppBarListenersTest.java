package app.bottomappbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BottomAppBarListenersTest {

    @Test
    public void listenersCountAnimationsAndPlaceTheMenuAndButton() {
        BottomAppBar bar = new BottomAppBar(RuntimeEnvironment.getApplication());
        bar.layout(0, 0, 400, 56);
        ValueAnimator animator = new ValueAnimator();
        // The hide listener clears this field when its animation ends.
        bar.P = animator;
        BottomAppBarHideListener hide = new BottomAppBarHideListener(bar);
        hide.onAnimationStart(animator);
        assertEquals(1, bar.animatingModeChangeCounter);
        hide.onAnimationEnd(animator);
        assertEquals(0, bar.animatingModeChangeCounter);
        assertNull(bar.P);

        ActionMenuView menu = new ActionMenuView(RuntimeEnvironment.getApplication());
        menu.layout(300, 0, 400, 56);
        BottomAppBarMenuAnimListener cancelled = new BottomAppBarMenuAnimListener(bar, menu, 1, true);
        // Once cancelled, the end leaves the menu where it is; only a fresh listener moves it.
        cancelled.onAnimationCancel(animator);
        cancelled.onAnimationEnd(animator);
        assertEquals(0f, menu.getTranslationX(), 0f);
        new BottomAppBarMenuAnimListener(bar, menu, 1, true).onAnimationEnd(animator);
        // The menu's left edge is at 300, so moving it to x 0 takes a translation of -300.
        assertEquals(-300f, menu.getTranslationX(), 0f);

        FloatingActionButton fab = new FloatingActionButton(RuntimeEnvironment.getApplication());
        fab.setVisibility(View.INVISIBLE);
        // Preset to 1 so the decrement in onHidden brings it back to 0.
        bar.animatingModeChangeCounter = 1;
        new BottomAppBarFabTranslate(bar, 1).onHidden(fab);
        // With the bar 400 wide and the button not laid out, the expected offset is 200.
        assertEquals(200f, fab.getTranslationX(), 0f);
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertEquals(0, bar.animatingModeChangeCounter);
    }
}
