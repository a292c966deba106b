package com.google.android.play.core.tasks;

/* Stand-in for the task library's success listener. */
public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
