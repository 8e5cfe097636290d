package com.quadevia.push;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's store of received pushes, one entry per message id, kept across restarts in the
 * app's own shared preferences.
 */
public class PushStore {

    private static final String PREFERENCES = "push_store";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Stores a received push; the provider calls it before showing the notification
     */
    public static void savePush(Context context, Push push) {
        getPreferences(context).edit().putString(push.getMessageId(), push.toString()).apply();
    }

    /**
     * @return the stored push with this message id, or null when none is stored
     */
    public static Push readPush(Context context, String messageId) throws JSONException {
        String json = getPreferences(context).getString(messageId, null);
        return json == null ? null : Push.fromString(json);
    }

    /**
     * @return a copy of all the stored pushes
     */
    public static List<Push> getAll(Context context) throws JSONException {
        List<Push> pushes = new ArrayList<>();
        for (Object json : getPreferences(context).getAll().values()) {
            pushes.add(Push.fromString((String) json));
        }
        return pushes;
    }

    public static void clearPush(Context context, String messageId) {
        getPreferences(context).edit().remove(messageId).apply();
    }
}
