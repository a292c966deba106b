/* Stand-in for the libraries' logger: formats each line and writes it to android.util.Log under its tag. */
package app.internal;

import android.util.Log;

import java.util.Locale;

public class Logger {
    public final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void d(String format, Object... args) {
        Log.d(tag, String.format(Locale.US, format, args));
    }

    public void info(String format, Object... args) {
        Log.i(tag, String.format(Locale.US, format, args));
    }

    public void warn(String format, Object... args) {
        Log.w(tag, String.format(Locale.US, format, args));
    }

    public void e(String format, Object... args) {
        Log.e(tag, String.format(Locale.US, format, args));
    }

    public void error(String format, Object... args) {
        e(format, args);
    }
}
