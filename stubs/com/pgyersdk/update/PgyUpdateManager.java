// Stand-in for the Pgyer update SDK (com.pgyersdk), which no registry serves: the update check finds no newer build.
package com.pgyersdk.update;

import android.app.Activity;

public class PgyUpdateManager {

    /** Checks for a newer build of the app; this stand-in has none to offer. */
    public static void register(Activity activity, String appId, UpdateManagerListener listener) {
        // Calls back before register returns, unlike the SDK, whose update check goes over the
        // network.
        listener.onNoUpdateAvailable();
    }
}
