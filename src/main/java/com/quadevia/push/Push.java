/*
 * Holds one received push in final fields and converts it two ways: toString writes a JSON object
 * with the keys messageId, sentTime, ttl and data, which fromString parses back for PushStore, and
 * toMap builds the React map sent to JavaScript with the same four keys. Data keys and values are
 * kept as strings on both paths.
 */
package com.quadevia.push;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One received push, as a provider hands it over: message id, sent time (epoch ms), time to live
 * (seconds) and its data.
 */
public class Push {

    private final String messageId;
    private final long sentTime;
    private final int ttl;
    private final Map<String, String> data;

    public Push(String messageId, long sentTime, int ttl, Map<String, String> data) {
        this.messageId = messageId;
        this.sentTime = sentTime;
        this.ttl = ttl;
        // The map is kept as passed, not copied, so later changes by the caller show up in toMap
        // and toString.
        this.data = data;
    }

    /**
     * Reads back a push written by {@link #toString()}
     */
    public static Push fromString(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        JSONObject dataObject = object.getJSONObject("data");
        Map<String, String> data = new HashMap<>();
        for (Iterator<String> keys = dataObject.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, dataObject.getString(key));
        }
        // getLong and getInt throw JSONException when a key is missing, so an entry lacking any of
        // the four fields fails to load.
        return new Push(object.getString("messageId"), object.getLong("sentTime"), object.getInt("ttl"), data);
    }

    public String getMessageId() {
        return messageId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public int getTtl() {
        return ttl;
    }

    /**
     * @return the push as the map sent to JavaScript
     */
    public WritableMap toMap() {
        WritableMap dataMap = Arguments.createMap();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            dataMap.putString(entry.getKey(), entry.getValue());
        }
        WritableMap map = Arguments.createMap();
        map.putString("messageId", messageId);
        // React maps have no long type, so the epoch milliseconds go as a double, which holds them
        // exactly up to 2^53.
        map.putDouble("sentTime", sentTime);
        map.putInt("ttl", ttl);
        map.putMap("data", dataMap);
        return map;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject()
                    .put("messageId", messageId)
                    .put("sentTime", sentTime)
                    .put("ttl", ttl)
                    .put("data", new JSONObject(data))
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
