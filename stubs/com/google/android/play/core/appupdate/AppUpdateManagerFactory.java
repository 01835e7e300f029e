// Stand-in for Play's in-app update manager factory: no update is offered unless a test's own call offers one.
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {
    static AppUpdateInfo offered = new AppUpdateInfo(0, false, false);

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }

    // Test hook: the update the store offers; a versionCode of 0 or less offers none.
    public static void offerUpdateForTest(int versionCode, boolean flexibleAllowed, boolean immediateAllowed) {
        offered = new AppUpdateInfo(versionCode, flexibleAllowed, immediateAllowed);
    }
}
