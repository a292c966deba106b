package com.google.android.play.core.tasks;

/* Stand-in for the task library's listener record: the listener and the lock it is called under. */
public class ListenerEntry {
    public final Object lock = new Object();
    public Object listener;

    public ListenerEntry(Object listener) {
        this.listener = listener;
    }
}
