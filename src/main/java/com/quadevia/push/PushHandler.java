package com.quadevia.push;

/**
 * State shared by the provider's push handling and {@link PushModule}
 */
public class PushHandler {

    /**
     * The shortest time to live of a stored push, in milliseconds (one day)
     */
    public static final int DEFAULT_TTL = 24 * 60 * 60 * 1000;

    /**
     * The message id of the last push handled
     */
    public static String lastId = "";
}
