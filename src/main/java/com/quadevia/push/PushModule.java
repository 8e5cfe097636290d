package com.quadevia.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.quadevia.push.receivers.MessageReceiver;
import com.quadevia.push.receivers.RefreshTokenReceiver;
import com.quadevia.push.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses supply the provider-specific parts, such as reading a message id from a notification
 * bundle. The stored-message lookup, expiry and cancel logic is shared.
 */
public abstract class PushModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    private static final String TAG = "BasePushModule";
    private MessageReceiver messageReceiver;
    private RefreshTokenReceiver refreshTokenReceiver;

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        //do nothing
    }

    public PushModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // With a null context, neither the activity listener nor the two local receivers is
        // registered.
        if (reactContext != null) {
            reactContext.addActivityEventListener(this);
            LocalBroadcastManager bm = LocalBroadcastManager.getInstance(reactContext);
            // Local broadcasts stay inside this process. The receivers handle "push-message" and
            // "push-token" actions.
            messageReceiver = new MessageReceiver(getReactApplicationContext());
            bm.registerReceiver(messageReceiver, new IntentFilter("push-message"));
            refreshTokenReceiver = new RefreshTokenReceiver(getReactApplicationContext());
            bm.registerReceiver(refreshTokenReceiver, new IntentFilter("push-token"));
        }
    }

    /**
     * Unregister the local receivers when the React instance is torn down, such as on a reload
     */
    @Override
    public void invalidate() {
        if (messageReceiver != null) {
            LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getReactApplicationContext());
            bm.unregisterReceiver(messageReceiver);
            bm.unregisterReceiver(refreshTokenReceiver);
        }
        super.invalidate();
    }

    /**
     * Capture the intent on new intent is received
     *
     * @param intent
     */
    @Override
    public void onNewIntent(Intent intent) {
        try {
            if (intent != null) {
                if (intent.getExtras() != null) {
                    // Passing false leaves the stored push in place, so opening a notification
                    // while running does not consume it.
                    Push message = getPushFromIntent(intent, false);
                    WritableMap params = message != null ? message.toMap() : null;
                    if (params != null) {
                        // The event is sent only when a stored push matches the intent's message
                        // id. Other intents with extras are ignored.
                        Utils.sendEvent(getReactApplicationContext(), "push_notification_opened", params);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are swallowed so a malformed intent cannot crash the activity callback.
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, Object> getConstants() {
        return new HashMap<>();
    }

    @ReactMethod
    public abstract void getInitialNotification(Promise promise);
    @ReactMethod
    public abstract void deleteToken(final Promise promise);
    @ReactMethod
    public abstract void clearOldStoredNotifications(final Promise promise);
    @ReactMethod
    public abstract void getToken(ReadableMap options, final Promise promise);
    @ReactMethod
    public abstract void hasPermission(final Promise promise);
    public abstract String getMessageIdFromIntent(Bundle notification);
    @Override
    public abstract String getName();

    /**
     * A helper to check if the user has enabled the notification permission
     *
     * @param promise
     */
    public void managePermission(Promise promise) {
        try {
            NotificationManagerCompat manager = NotificationManagerCompat.from(getReactApplicationContext());
            // Resolves the number 1 or 0, not a boolean.
            promise.resolve(manager.areNotificationsEnabled() ? 1 : 0);
        } catch (Exception e) {
            promise.resolve(e);
        }
    }

    /**
     * Clear all the notification left by calculating the time to live
     *
     * @param promise
     */
    public void manageOldNotifications(Promise promise) {
        try {
            for (Push message : PushStore.getAll(getReactApplicationContext())) {
                long sentTime = message.getSentTime();
                // The ttl is in seconds and becomes milliseconds, floored at DEFAULT_TTL. For
                // example, a ttl of 60 gives 60000 ms unless DEFAULT_TTL is larger.
                long ttl = Math.max(message.getTtl() * 1000L, PushHandler.DEFAULT_TTL);
                String messageId = message.getMessageId();
                // A message expires once sentTime plus ttl is in the past. For example, sent at
                // 1000 ms with a 60000 ms ttl, it expires after 61000 ms.
                if (sentTime + ttl < System.currentTimeMillis()) {
                    PushStore.clearPush(getReactApplicationContext(), messageId);
                    // The stored copy and the shown notification are removed together.
                    removeNotification(messageId);
                }
            }
            promise.resolve(Arguments.createMap());
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * Manage the initial notification open by retrieving it from the intent (if present)
     * @param promise
     */
    public void manageInitialNotification(Promise promise) {
        try {
            Activity activity = getCurrentActivity();

            if (activity != null) {
                Intent intent = activity.getIntent();

                if (intent != null) {
                    if (intent.getExtras() != null) {
                        // Passing true consumes the stored push. A second call with the same
                        // launch intent finds nothing and rejects with "no message id found".
                        Push message = getPushFromIntent(intent, true);
                        WritableMap params = message != null ? message.toMap() : null;
                        if (params != null) {
                            promise.resolve(params);
                        } else {
                            // This covers both a missing stored push and any failure inside
                            // getPushFromIntent, which returns null in either case.
                            promise.reject(new Exception("no message id found"));
                        }
                    } else {
                        promise.reject(new Exception("app not opened by push"));
                    }
                } else {
                    promise.reject(new Exception("app not opened by push"));
                }
            } else {
                Log.w(
                        TAG,
                        "Attempt to call getInitialNotification failed. The current activity is not ready, try calling the method later in the React lifecycle."
                );
                promise.reject(new Exception("no activity attached"));
            }
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * Retrieve async storage the store notification (if exists) from the message id (to be send by any push provider)
     *
     * @param intent the intent that can contain the notification
     * @param clear  the flag that must be true to clear the notification from native async storage
     * @return the stored push message if exists
     */
    public Push getPushFromIntent(Intent intent, boolean clear) {
        try {
            Bundle notification = intent.getExtras();
            String messageId = getMessageIdFromIntent(notification);
            // A null result means no push is stored for this id. Exceptions also yield null, so
            // callers cannot tell the two apart.
            Push pushMessage = PushStore.readPush(getReactApplicationContext(), messageId);
            if (pushMessage != null && clear) {
                Log.d(TAG, pushMessage.toString());
                PushHandler.lastId = "";
                PushStore.clearPush(getReactApplicationContext(), messageId);
            }
            return pushMessage;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Remove a notification from the notification center
     *
     * @param messageId
     */
    public void removeNotification(String messageId) {
        try {
            NotificationManager manager = (NotificationManager) getReactApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is messageId.hashCode(). A null messageId throws here and ends
            // in the catch.
            manager.cancel(messageId.hashCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reject a promise with an error message object
     *
     * @param promise the promise to reject
     * @param e       the exception
     */
    public void rejectPromiseWithExceptionMap(Promise promise, Exception e) {
        // The exception is passed along with a map built from it, so the JS side gets structured
        // error fields.
        promise.reject(e, Utils.getExceptionMap(e));
    }

}
