// Stand-in for Play's in-app update manager: offers what AppUpdateManagerFactory holds; nothing is downloaded or installed.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateManager {
    public static int startedMode = -1;
    public static boolean completed = false;
    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(AppUpdateManagerFactory.offered);
    }

    public void completeUpdate() {
        // Only sets the flag. Play's completeUpdate returns a task and restarts the app to install
        // the update.
        completed = true;
        Log.i("Solitaire", "Update: complete");
    }

    // A flexible flow (mode 0) reports DOWNLOADED (11) at once; an immediate one (1) is only recorded.
    public void startUpdateFlowForResult(AppUpdateInfo info, int mode, Activity activity, int requestCode) {
        if (!info.isUpdateTypeAllowed(mode)) {
            return;
        }
        startedMode = mode;
        Log.i("Solitaire", "Update: flow started for " + info.availableVersionCode() + " in mode " + mode);
        if (mode == 0) {
            for (InstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
                listener.onStateUpdate(new InstallState(11));
            }
        }
    }
}
