/* Stand-in for the material library's floating action button: m shows it and tells the listener's b. */
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {
    public FloatingActionButton(Context context) {
        super(context);
    }

    public void m(a_2 listener, boolean fromUser) {
        setVisibility(VISIBLE);
        if (listener != null) listener.b(this);
    }

    /** Visibility listener: a when hidden, b when shown. */
    public abstract static class a_2 {
        public void a(FloatingActionButton fab) {
        }

        public void b(FloatingActionButton fab) {
        }
    }
}
