// Stand-in for the game engine's activity: keeps the context and opens the engine's local storage.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Cocos2dxLocalStorage.setContext(this);
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
    }
}
