/*
 * Stand-in for the outside dialog library's entry point. The app only initialises it; the app's
 * dialogs are plain Android dialogs.
 */
package com.hss01248.dialog;

import android.content.Context;

public class StyledDialog {

    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }
}
