// Stand-in for Play's in-app update manager: offers what c_2 holds; nothing is downloaded or installed.
package c.c.b.e.a.a;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    public static int startedMode = -1;
    public static boolean completed = false;
    private final List<com.google.android.play.core.install.b_2> listeners = new ArrayList<>();

    public void a(com.google.android.play.core.install.b_2 listener) {
        listeners.add(listener);
    }

    public void b(com.google.android.play.core.install.b_2 listener) {
        listeners.remove(listener);
    }

    public com.google.android.play.core.tasks.c_2<a> b() {
        return new com.google.android.play.core.tasks.c_2<>(c_2.offered);
    }

    public void a() {
        completed = true;
        Log.i("Solitaire", "Update: complete");
    }

    // A flexible flow (mode 0) reports DOWNLOADED (11) at once; an immediate one (1) is only recorded.
    public void a(a info, int mode, Activity activity, int requestCode) {
        if (!info.a(mode)) {
            return;
        }
        startedMode = mode;
        Log.i("Solitaire", "Update: flow started for " + info.b() + " in mode " + mode);
        if (mode == 0) {
            for (com.google.android.play.core.install.b_2 listener : new ArrayList<>(listeners)) {
                listener.onStateUpdate(new com.google.android.play.core.install.a(11));
            }
        }
    }
}
