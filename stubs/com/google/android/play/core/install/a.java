// Stand-in for Play's in-app update install state.
package com.google.android.play.core.install;

public class a {
    private final int status;

    public a(int status) {
        this.status = status;
    }

    public int c() {
        return status;
    }
}
