/*
 * Interface with one method, get, returning a value of type T.
 */
package app.splitinstall;

public interface ValueSupplier<T> {

    T get();
}
