package app.internal;

/* Stand-in for the libraries' dependency provider. */
public interface Provider {
    Object get();
}
