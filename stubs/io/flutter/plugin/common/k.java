// Stand-in for a Flutter method call: the method and its map of arguments.
package io.flutter.plugin.common;

import java.util.Map;

public class k {
    public final String method;
    private final Object arguments;

    public k(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public boolean b(String key) {
        return arguments instanceof Map && ((Map<?, ?>) arguments).containsKey(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T a(String key) {
        return arguments instanceof Map ? (T) ((Map<?, ?>) arguments).get(key) : null;
    }
}
