/* Stand-in for the asset-pack library's intent forwarder: hands an intent to its receiver. */
package app.oblanex;

import android.content.Context;
import android.content.Intent;

public class IntentForwarder {
    public final Context context;
    public final Receiver receiver;

    public IntentForwarder(Context context, Receiver receiver) {
        this.context = context;
        this.receiver = receiver;
    }

    public interface Receiver {
        void handleIntent(Context context, Intent intent);
    }
}
