package app.extractor;

/* Stand-in for the player engine's extractor output. */
public interface OutputSink {
}
