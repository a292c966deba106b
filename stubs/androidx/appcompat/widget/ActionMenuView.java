/* Stand-in for the appcompat menu view: a row of menu items. */
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A bare LinearLayout with no menu here, unlike AppCompat's view, which extends LinearLayoutCompat
 * and holds a menu.
 */
public class ActionMenuView extends LinearLayout {
    public ActionMenuView(Context context) {
        super(context);
    }
}
