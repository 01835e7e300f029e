// Stand-in for the game engine's script bridge: no script engine here, so what the script would run is kept and logged.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> evaluated = Collections.synchronizedList(new ArrayList<>());

    public static int evalString(String js) {
        evaluated.add(js);
        Log.i("Solitaire", "JS: " + js);
        // Always 0 without running the script; the real method is native and evaluates it in the
        // engine.
        return 0;
    }
}
