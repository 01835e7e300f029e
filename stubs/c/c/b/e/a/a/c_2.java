// Stand-in for Play's in-app update manager factory: no update is offered unless a test's own call offers one.
package c.c.b.e.a.a;

import android.content.Context;

public class c_2 {
    static a offered = new a(0, false, false);

    public static b_2 a(Context context) {
        return new b_2();
    }

    // Test hook: the update the store offers; a versionCode of 0 or less offers none.
    public static void offerUpdateForTest(int versionCode, boolean flexibleAllowed, boolean immediateAllowed) {
        offered = new a(versionCode, flexibleAllowed, immediateAllowed);
    }
}
