// Stand-in for Play's in-app update info: whether an update is offered and which modes it allows.
package c.c.b.e.a.a;

public class a {
    private final int versionCode;
    private final boolean flexibleAllowed;
    private final boolean immediateAllowed;

    a(int versionCode, boolean flexibleAllowed, boolean immediateAllowed) {
        this.versionCode = versionCode;
        this.flexibleAllowed = flexibleAllowed;
        this.immediateAllowed = immediateAllowed;
    }

    // 2 is an update available, 1 none.
    public int m() {
        return versionCode > 0 ? 2 : 1;
    }

    public int b() {
        return versionCode;
    }

    // Mode 0 is flexible, 1 immediate.
    public boolean a(int mode) {
        return m() == 2 && (mode == 0 ? flexibleAllowed : mode == 1 && immediateAllowed);
    }
}
