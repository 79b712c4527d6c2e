package com.android.arsnova.utils.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;

/**
 * The body of a call to the PHP backend's dispatcher (index_xhr.php): which facade class and
 * method to run, with what. toJson gives
 * {"class": phpClass, "method": phpMethod, "params": {...}, "files": ..., "value": "..."}, where
 * "params" is the JSON of the parameter object (its own toJson() when it has one, otherwise its
 * Gson form), and "files" and "value" are left out when null.
 */
public class PhpCallerParam {

    private String phpClass;
    private String phpMethod;
    private Object params;
    private Object files;
    private String value;

    public PhpCallerParam() {
    }

    /**
     * @param params an object whose attributes the method reads
     * @param files  anything else to send along, or null
     * @param value  a last string: the client version for reads, the new record's JSON for writes
     */
    public PhpCallerParam(String phpClass, String phpMethod, Object params, Object files, String value) {
        this.phpClass = phpClass;
        this.phpMethod = phpMethod;
        this.params = params;
        this.files = files;
        this.value = value;
    }

    public String toJson() {
        Gson gson = new Gson();
        JsonObject json = new JsonObject();
        json.addProperty("class", phpClass);
        json.addProperty("method", phpMethod);
        json.add("params", toJsonElement(gson, params));
        if (files != null) {
            json.add("files", toJsonElement(gson, files));
        }
        if (value != null) {
            json.addProperty("value", value);
        }
        return gson.toJson(json);
    }

    private static JsonElement toJsonElement(Gson gson, Object object) {
        if (object == null) {
            return new JsonObject();
        }
        try {
            Method toJson = object.getClass().getMethod("toJson");
            if (toJson.getReturnType() == String.class) {
                return JsonParser.parseString((String) toJson.invoke(object));
            }
        } catch (NoSuchMethodException e) {
            // no JSON form of its own
        } catch (Exception e) {
            throw new IllegalArgumentException("toJson failed on " + object.getClass().getName(), e);
        }
        return gson.toJsonTree(object);
    }
}
