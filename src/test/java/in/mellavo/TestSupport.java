/*
 * Shared helpers. store writes JSON into the engine's local storage where production code reads it
 * back. startApp builds AppActivity through its full start lifecycle and advances the main looper
 * 1.6 s so delayed work runs. idle advances that looper further.
 */
package in.mellavo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.List;

import io.flutter.plugin.common.MethodChannel;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the tests share: local storage as the game's script writes it, and the app's start. */
public final class TestSupport {
    /** Stores a value the way the game's script does, in the engine's local storage. */
    public static void store(String key, String json) {
        // Context and init are set on every call, so store works before any activity exists, as in
        // setUp.
        Cocos2dxLocalStorage.setContext(RuntimeEnvironment.getApplication());
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        Cocos2dxLocalStorage.setItem(key, json);
    }

    /** Starts AppActivity as the system does and lets its delayed init run. */
    public static ActivityController<AppActivity> startApp() {
        // Clears recorded script evaluations and channel messages so assertions see only this
        // start's traffic.
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        MethodChannel.received.clear();
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        // 1600 ms of Robolectric's simulated time lets callbacks posted with delays up to that
        // run, with no real waiting.
        idle(1600);
        return app;
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static String last(List<String> list) {
        // Returns an empty string for an empty list, so callers can compare without a size check.
        return list.isEmpty() ? "" : list.get(list.size() - 1);
    }
}
