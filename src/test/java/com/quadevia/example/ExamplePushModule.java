/*
 * Fills in PushModule's hooks for the example: the message id is read from the "messageId" key of
 * the opening notification's bundle, three JavaScript methods forward to PushModule's manage
 * helpers, and both token methods reject since there is no provider.
 */
package com.quadevia.example;

import android.os.Bundle;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.quadevia.push.PushModule;

/**
 * The example provider module: the provider's messaging code stores each push with its
 * "messageId", which the notification's bundle carries
 */
public class ExamplePushModule extends PushModule {

    public ExamplePushModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript finds the module under this name.
        return "ExamplePush";
    }

    @Override
    public String getMessageIdFromIntent(Bundle notification) {
        // Gives null when the bundle has no "messageId" key.
        return notification.getString("messageId");
    }

    @ReactMethod
    @Override
    public void getInitialNotification(Promise promise) {
        manageInitialNotification(promise);
    }

    @ReactMethod
    @Override
    public void clearOldStoredNotifications(Promise promise) {
        manageOldNotifications(promise);
    }

    @ReactMethod
    @Override
    public void hasPermission(Promise promise) {
        managePermission(promise);
    }

    @ReactMethod
    @Override
    public void getToken(ReadableMap options, Promise promise) {
        // ExamplePushModuleTest expects the promise rejected with this exception and a map of its
        // message and class name.
        rejectPromiseWithExceptionMap(promise, new Exception("no push provider in the example"));
    }

    @ReactMethod
    @Override
    public void deleteToken(Promise promise) {
        rejectPromiseWithExceptionMap(promise, new Exception("no push provider in the example"));
    }
}
