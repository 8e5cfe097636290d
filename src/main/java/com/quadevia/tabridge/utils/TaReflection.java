package com.quadevia.tabridge.utils;

import android.content.Context;
import android.util.Log;

import com.facebook.react.ReactRootView;

public class TaReflection {

    private static final String TAG = "TA_REFLECTION";

    /**
     * @param className the class of the root view, a {@link ReactRootView} with a Context constructor
     * @param context   the activity
     * @return a root view of the named class, or a plain {@link ReactRootView} when it can't be had
     */
    public static ReactRootView initRootView(String className, Context context) {
        try {
            return (ReactRootView) Class.forName(className).getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            Log.d(TAG, className + " not available: " + e);
            return new ReactRootView(context);
        }
    }
}
