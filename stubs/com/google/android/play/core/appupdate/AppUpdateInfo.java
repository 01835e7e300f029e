// Stand-in for Play's in-app update info: whether an update is offered and which modes it allows.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int versionCode;
    private final boolean flexibleAllowed;
    private final boolean immediateAllowed;

    AppUpdateInfo(int versionCode, boolean flexibleAllowed, boolean immediateAllowed) {
        this.versionCode = versionCode;
        this.flexibleAllowed = flexibleAllowed;
        this.immediateAllowed = immediateAllowed;
    }

    // 2 is an update available, 1 none.
    public int updateAvailability() {
        return versionCode > 0 ? 2 : 1;
    }

    public int availableVersionCode() {
        return versionCode;
    }

    // Mode 0 is flexible, 1 immediate.
    public boolean isUpdateTypeAllowed(int mode) {
        return updateAvailability() == 2 && (mode == 0 ? flexibleAllowed : mode == 1 && immediateAllowed);
    }
}
