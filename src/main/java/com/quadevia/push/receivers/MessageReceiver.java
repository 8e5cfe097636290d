/*
 * Looks up the push named by a broadcast's messageId extra in PushStore and, when one is stored,
 * emits it as "push_notification_received" through the React context given at construction.
 */
package com.quadevia.push.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.quadevia.push.Push;
import com.quadevia.push.PushStore;
import com.quadevia.push.utils.Utils;

/**
 * Receives the local "push-message" broadcast and emits the stored push to JavaScript
 */
public class MessageReceiver extends BroadcastReceiver {

    private final ReactApplicationContext reactContext;

    public MessageReceiver(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Push push = PushStore.readPush(reactContext, intent.getStringExtra("messageId"));
            if (push != null) {
                Utils.sendEvent(reactContext, "push_notification_received", push.toMap());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
