/* Stand-in for the compatibility activity base class of an obfuscated support library: a plain Activity. */
package c;

public class f_2 extends android.app.Activity {
}
