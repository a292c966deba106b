package app.oblanex;

/* Stand-in for the asset-pack library's handler of one kind of extraction task. */
public interface ExtractionHandler<T> {
    void handle(T task) throws Exception;
}
