package com.welnemex.bluetooth;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.welnemex.error.VariableException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The client of the SDK's server: sign-in, products, filters and device data.
 */
public class ChromaMinerService {

    public static class Session {
        /**
         * The key device data requests are made with; ConnectionManager.onBind sets it.
         */
        public static String API_KEY;
        /**
         * Where the server is; every request goes there.
         */
        public static String BASE_URL;
    }

    /**
     * Sends a request and gives the answer's bytes. An HTTP error becomes a VariableException
     * with the status as code; no answer at all becomes code 9000.
     */
    public static byte[] request(String method, String path, String header, String value, String body)
            throws VariableException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(Session.BASE_URL + path).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (value != null) {
                connection.setRequestProperty(header, value);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new VariableException(status, "server answered " + status + " to " + path);
            }
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            throw new VariableException(9000, "server unreachable: " + e.getMessage());
        }
    }

    public static JsonElement requestJson(String method, String path, String header, String value, String body)
            throws VariableException {
        return JsonParser.parseString(new String(request(method, path, header, value, body), StandardCharsets.UTF_8));
    }

    /**
     * A model file that the module data's output spaces name.
     */
    public static byte[] fetchModel(String name) throws VariableException {
        return request("GET", "/models/" + name, "X-Api-Key", Session.API_KEY, null);
    }

    /**
     * The module data of the instrument with this serial.
     */
    public static JsonElement fetchDeviceData(String serial) throws VariableException {
        return requestJson("GET", "/devices/" + serial, "X-Api-Key", Session.API_KEY, null);
    }
}
