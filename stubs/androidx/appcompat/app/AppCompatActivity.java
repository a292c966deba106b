/* Stand-in for the appcompat activity base class: a plain Activity. */
package androidx.appcompat.app;

/**
 * A bare Activity here, unlike AppCompat's class, which extends FragmentActivity and adds the
 * support action bar.
 */
public class AppCompatActivity extends android.app.Activity {
}
