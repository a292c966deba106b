package android.support.v4.media;

/* Stand-in for an obfuscated support-library class: only a marker type that picks TaskRunnable's failure form. */
public final class a_2 {
}
