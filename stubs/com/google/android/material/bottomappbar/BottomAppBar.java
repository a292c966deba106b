/*
 * Stand-in for the material library's bottom app bar: U counts its running animations, P and Q
 * hold the bar's and the button's animators, V a menu waiting to replace the current one; A and z
 * give the button's and the menu's offsets for a button alignment (1 = end).
 */
package com.google.android.material.bottomappbar;

import android.animation.Animator;
import android.content.Context;
import android.widget.Toolbar;

import androidx.appcompat.widget.ActionMenuView;

public class BottomAppBar extends Toolbar {
    public int U;
    public Animator P;
    public Animator Q;
    public int V;

    public BottomAppBar(Context context) {
        super(context);
    }

    /** One animation has ended. */
    public static void w(BottomAppBar bar) {
        bar.U--;
    }

    public float A(int fabAlignmentMode) {
        return fabAlignmentMode == 1 ? getWidth() / 2f : 0;
    }

    public float z(ActionMenuView menuView, int fabAlignmentMode, boolean fabAttached) {
        return fabAttached && fabAlignmentMode == 1 ? -menuView.getLeft() : 0;
    }

    public void n(int menuRes) {
        inflateMenu(menuRes);
    }
}
