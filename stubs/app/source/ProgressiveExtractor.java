package app.source;

/* Stand-in for the player engine's progressive-media extractor type. */
public interface ProgressiveExtractor {
}
