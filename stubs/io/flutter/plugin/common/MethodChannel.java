// Stand-in for the Flutter module's method channel; the module is a host, so what it receives is kept.
package io.flutter.plugin.common;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MethodChannel {
    public static final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, MethodCallHandler> handlers = new HashMap<>();
    private final String name;

    public interface MethodCallHandler {
        /**
         * Takes no Result argument, unlike Flutter's handler, so handlers here cannot send a reply
         * back.
         */
        void onMethodCall(MethodCall call);
    }

    public MethodChannel(String name) {
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        synchronized (handlers) {
            handlers.put(name, handler);
        }
    }

    public void invokeMethod(String method, Object arguments) {
        // Sends nothing; Flutter's invokeMethod would deliver the call to the Dart side.
        received.add(method + ":" + arguments);
        Log.i("Solitaire", "Flutter: " + name + " " + method + ":" + arguments);
    }

    // The module calling Java over the named channel.
    public static void callFromDart(String channelName, MethodCall call) {
        MethodCallHandler handler;
        synchronized (handlers) {
            handler = handlers.get(channelName);
        }
        if (handler != null) {
            handler.onMethodCall(call);
        }
    }
}
