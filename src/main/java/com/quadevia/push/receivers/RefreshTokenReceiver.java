/*
 * Copies the token extra of a broadcast into a new map and emits it as "push_token_refreshed"
 * through the React context held from construction.
 */
package com.quadevia.push.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.quadevia.push.utils.Utils;

/**
 * Receives the local "push-token" broadcast and emits the new token to JavaScript
 */
public class RefreshTokenReceiver extends BroadcastReceiver {

    private final ReactApplicationContext reactContext;

    public RefreshTokenReceiver(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WritableMap params = Arguments.createMap();
        // getStringExtra gives null when the extra is missing, and that null is put under "token"
        // unchanged.
        params.putString("token", intent.getStringExtra("token"));
        Utils.sendEvent(reactContext, "push_token_refreshed", params);
    }
}
