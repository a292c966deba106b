/*
 * Stand-in for the material library's bottom app bar: animatingModeChangeCounter counts its
 * running animations, P and Q hold the bar's and the button's animators, pendingMenuResId a menu
 * waiting to replace the current one; getFabTranslationX and getActionMenuViewTranslationX give
 * the button's and the menu's offsets for a button alignment (1 = end).
 */
package com.google.android.material.bottomappbar;

import android.animation.Animator;
import android.content.Context;
import android.widget.Toolbar;

import androidx.appcompat.widget.ActionMenuView;

public class BottomAppBar extends Toolbar {
    public int animatingModeChangeCounter;
    public Animator P;
    public Animator Q;
    public int pendingMenuResId;

    public BottomAppBar(Context context) {
        super(context);
    }

    /** One animation has ended. */
    public void dispatchAnimationEnd() {
        // Only counts down; the library also tells listeners on reaching zero.
        animatingModeChangeCounter--;
    }

    public float getFabTranslationX(int fabAlignmentMode) {
        return fabAlignmentMode == 1 ? getWidth() / 2f : 0;
    }

    public float getActionMenuViewTranslationX(ActionMenuView menuView, int fabAlignmentMode, boolean fabAttached) {
        return fabAttached && fabAlignmentMode == 1 ? -menuView.getLeft() : 0;
    }
}
