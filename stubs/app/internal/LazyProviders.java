package app.internal;

/* Stand-in for the libraries' lazy helper. */
public class LazyProviders {
    public static Lazy lazy(Provider provider) {
        return new Lazy(provider);
    }
}
