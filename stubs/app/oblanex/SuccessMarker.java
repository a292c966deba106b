package app.oblanex;

/* Stand-in for a library marker type: only picks TaskRunnable's success form. */
public final class SuccessMarker {
}
