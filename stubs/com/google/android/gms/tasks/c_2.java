// Stand-in for Play services' task completion listener.
package com.google.android.gms.tasks;

public interface c_2<T> {
    void onComplete(g_2<T> task);
}
