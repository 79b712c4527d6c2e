/*
 * Builds StoreObjectImpl instances, either empty or filled from a JSON object that Gson parses
 * into a string-to-string map and hands to setMap.
 */
package com.evberel.backend.client.android;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class StoreObjectFactory {
    public static StoreObject createStoreObject() {
        return new StoreObjectImpl();
    }

    public static StoreObject fromJson(String json) {
        StoreObject storeObject = new StoreObjectImpl();
        // The anonymous TypeToken subclass keeps the generic Map<String, String> type at runtime
        // so Gson knows what to build.
        Map<String, String> values = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
        storeObject.setMap(values);
        return storeObject;
    }
}
