package app.oblanex;

/* Stand-in for a library marker type: only picks TaskRunnable's failure form. */
public final class FailureMarker {
}
