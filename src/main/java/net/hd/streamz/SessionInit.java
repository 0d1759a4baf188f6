package net.hd.streamz;

import android.content.Context;

/**
 * Called before a player starts (Utils.initDependencies).
 */
public class SessionInit {

    static void init(Context context) {
        // The files give this step no work.
    }
}
