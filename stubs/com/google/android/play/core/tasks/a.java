// Stand-in for Play Core's task failure listener.
package com.google.android.play.core.tasks;

public interface a {
    void onFailure(Exception e);
}
