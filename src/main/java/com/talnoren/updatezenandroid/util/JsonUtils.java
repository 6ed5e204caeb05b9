package com.talnoren.updatezenandroid.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public final class JsonUtils {

    /**
     * Null input returns null without calling Gson. Nothing checks T against typeOfT, so a mismatch
     * between them only fails where the result is used.
     */
    public static <T> T deserializeJsonIntoType(final String jsonString, final Type typeOfT) {
        T object;
        if (jsonString == null) {
            object = null;
        } else {
            Gson gson = new GsonBuilder().create();
            object = gson.fromJson(jsonString, typeOfT);
        }
        return object;
    }

    public static String serializeJson(final Object object) {
        String json;
        // Null gives Java null rather than the JSON literal "null" that Gson would produce.
        if (object == null) {
            json = null;
        } else {
            Gson gson = new GsonBuilder().create();
            json = gson.toJson(object);
        }
        return json;
    }

    private JsonUtils() {
        //Do not instantiate.
    }
}
