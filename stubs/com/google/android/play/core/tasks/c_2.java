// Stand-in for a Play Core task: the stand-ins' tasks have already succeeded, so success listeners run at once.
package com.google.android.play.core.tasks;

public class c_2<T> {
    private final T result;

    public c_2(T result) {
        this.result = result;
    }

    public c_2<T> a(b_2 listener) {
        listener.onSuccess(result);
        return this;
    }

    // These tasks never fail.
    public c_2<T> a(a listener) {
        return this;
    }
}
