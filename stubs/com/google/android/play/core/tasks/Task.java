// Stand-in for a Play Core task: the stand-ins' tasks have already succeeded, so success listeners run at once.
package com.google.android.play.core.tasks;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        listener.onSuccess(result);
        return this;
    }

    // These tasks never fail.
    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
