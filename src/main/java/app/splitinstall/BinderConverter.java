/*
 * Turns a received IBinder into an object of type T.
 */
package app.splitinstall;

import android.os.IBinder;

public interface BinderConverter<T> {

    T convert(IBinder binder);
}
