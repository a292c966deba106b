package app.audioplayer;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A dialog that shows a progress log; textSizeLevel 1 to 8 steps its text by 2sp from 8sp.
 */
public class ProgressDialog extends Dialog {
    public int textSizeLevel = 4;
    public TextView messageView;

    public ProgressDialog(Context context) {
        super(context);
        messageView = new TextView(context);
        messageView.setPadding(24, 24, 24, 24);
        setContentView(messageView);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Level 1 gives 8sp, the default 4 gives 14sp and 8 gives 22sp, while any other level gets
        // 10sp. It is set on each start, so a level changed before show() applies.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (textSizeLevel >= 1 && textSizeLevel <= 8) ? 6 + 2 * textSizeLevel : 10);
    }
}
