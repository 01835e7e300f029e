/*
 * Lazily creates one shared Quests instance. get throws until setContext has been given a non-null
 * context, and after that every call returns the same object.
 */
package in.mellavo.pspn;

import android.content.Context;

/**
 * The player's quests; only its creation is used.
 */
public class Quests {
    private static Context context = null;
    private static Quests quests = null;

    private Quests() {
    }

    public static Quests get() throws Exception {
        if (context == null)
            throw new Exception("Quests context must be initialized before asking for quests object.");
        if (quests == null)
            quests = new Quests();
        return quests;
    }

    public static void setContext(Context context) {
        Quests.context = context;
    }
}
