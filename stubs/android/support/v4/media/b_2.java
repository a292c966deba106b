package android.support.v4.media;

/* Stand-in for an obfuscated support-library class: only a marker type that picks TaskRunnable's success form. */
public final class b_2 {
}
