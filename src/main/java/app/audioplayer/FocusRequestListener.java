/*
 * On any focus change, this queues a check on the view and hands focus to the client's focusView
 * if the view still has focus when the check runs.
 */
package app.audioplayer;

import android.view.View;

import com.lorvivan.exportitcli.activity.eXportitClient;

public class FocusRequestListener implements View.OnFocusChangeListener {

    /** A handle to the outer class */
    public final eXportitClient client;

    /**
     * Constructor
     *
     * @param activity The main activity for the app
     */
    public FocusRequestListener(eXportitClient activity) {
        this.client = activity;
    }

    @Override
    public void onFocusChange(final View view, boolean hasFocus) {

        // The hasFocus argument is ignored; the view's focus is read only when the posted runnable
        // runs, after the current focus change is done.
        view.post(new Runnable() {
            @Override
            public void run() {
                if(view.hasFocus()) {
                    client.focusView.setFocusable(true);
                    client.focusView.setFocusableInTouchMode(true);
                    client.focusView.requestFocus();
                }
            }
        });
    }
}
