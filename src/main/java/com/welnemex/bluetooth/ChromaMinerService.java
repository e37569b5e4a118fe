package com.welnemex.bluetooth;

/**
 * The client of the server's device data.
 */
public class ChromaMinerService {

    public static class Session {
        /**
         * The key device data requests are made with; ConnectionManager.onBind sets it.
         */
        public static String API_KEY;
    }
}
