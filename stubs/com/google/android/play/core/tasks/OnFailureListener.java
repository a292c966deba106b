package com.google.android.play.core.tasks;

/* Stand-in for the task library's failure listener. */
public interface OnFailureListener {
    void onFailure(Exception exception);
}
