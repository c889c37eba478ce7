// Stand-in for the Play core task: it is complete when made, so a listener runs at once.
package com.google.android.play.core.tasks;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    /** Adds a completion listener. */
    public Task<T> a(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    /** Whether the task succeeded. */
    public boolean g() {
        return true;
    }

    /** The task's result. */
    public T e() {
        return result;
    }
}
