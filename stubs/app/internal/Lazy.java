package app.internal;

/* Stand-in for the libraries' lazy value: built by its provider on the first get(), then kept. */
public class Lazy {
    private final Provider provider;
    private Object value;

    public Lazy(Provider provider) {
        this.provider = provider;
    }

    public synchronized Object get() {
        if (value == null) value = provider.get();
        return value;
    }
}
