package com.quadevia.push.utils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class Utils {

    /**
     * Emits an event to JavaScript
     *
     * @param context the react context
     * @param name    the event name
     * @param params  the event data
     */
    public static void sendEvent(ReactContext context, String name, WritableMap params) {
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(name, params);
    }

    /**
     * @param e the exception
     * @return a map holding the exception's message and class name
     */
    public static WritableMap getExceptionMap(Exception e) {
        WritableMap map = Arguments.createMap();
        map.putString("message", e.getMessage());
        map.putString("exception", e.getClass().getName());
        return map;
    }
}
