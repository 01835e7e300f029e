// Stand-in for a Play services task: the stand-ins make tasks already complete, so listeners run at once.
package com.google.android.gms.tasks;

import android.app.Activity;

public class g_2<T> {
    private final T result;
    private final Exception exception;

    // A task with a null exception succeeded.
    public g_2(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean e() {
        return exception == null;
    }

    public T b() {
        return result;
    }

    public Exception a() {
        return exception;
    }

    public <X extends Throwable> T a(Class<X> type) throws X {
        if (type.isInstance(exception)) {
            throw type.cast(exception);
        }
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public g_2<T> a(Activity activity, c_2<T> listener) {
        return a(listener);
    }

    public g_2<T> a(c_2<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
