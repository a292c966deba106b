package com.google.android.play.core.splitinstall;

/* Stand-in for the split-install library's exception: an install failure and its error code. */
public class SplitInstallException extends RuntimeException {
    public final int errorCode;

    public SplitInstallException(int errorCode) {
        super("Split Install Error(" + errorCode + ")");
        this.errorCode = errorCode;
    }
}
