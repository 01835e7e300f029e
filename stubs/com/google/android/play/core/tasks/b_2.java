// Stand-in for Play Core's task success listener.
package com.google.android.play.core.tasks;

public interface b_2 {
    void onSuccess(Object result);
}
