package com.quadevia.tabridge.modules;

import android.app.Activity;

import java.io.File;

public class ActivityStarterModule {

    /**
     * @param activity    the react activity
     * @param versionName the app version name
     * @return the path of the JS bundle saved for this version in the app's files
     * ({@code <files>/<versionName>.bundle}), or null when none is saved
     */
    public static String getBundleName(Activity activity, String versionName) {
        File bundle = new File(activity.getFilesDir(), versionName + ".bundle");
        return bundle.exists() ? bundle.getAbsolutePath() : null;
    }
}
