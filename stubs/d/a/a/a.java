// Stand-in for the online events service: no event runs unless a test's own call sets one.
package d.a.a;

import android.util.Log;

public class a {
    private static boolean g = false;
    private static boolean f = false;
    private static boolean e = false;
    private static long endSeconds = 0;
    private static int rank = 0;
    private static int closePodiumThreshold = 0;

    public static boolean g() {
        return g;
    }

    public static boolean f() {
        return f;
    }

    public static boolean e() {
        return e;
    }

    // The event's end, in seconds.
    public static long b() {
        return endSeconds;
    }

    public static int c() {
        return rank;
    }

    public static int d() {
        return closePodiumThreshold;
    }

    // Nothing to fetch here: the event stays as set.
    public static void h() {
        Log.i("Solitaire", "Events: refresh");
    }

    // Test hook: the event the service reports.
    public static void setEvent(boolean g, boolean f, boolean e, long endSeconds, int rank, int closePodiumThreshold) {
        a.g = g;
        a.f = f;
        a.e = e;
        a.endSeconds = endSeconds;
        a.rank = rank;
        a.closePodiumThreshold = closePodiumThreshold;
    }
}
