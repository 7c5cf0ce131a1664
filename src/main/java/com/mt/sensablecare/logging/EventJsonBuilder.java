/*
 * Builds one JSON log entry as a fluent chain. Each add method puts a field into a nested
 * "eventOnPhone" object and returns the same builder, and toJsonString serialises the whole tree.
 * The root also carries "os":"Android", so every entry looks like
 * {"eventOnPhone":{...},"os":"Android"}. Null or empty values are dropped rather than written as
 * JSON null, so a missing value means a missing key. The logging classes pass the resulting text
 * to XLog.
 */
package com.mt.sensablecare.logging;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class EventJsonBuilder {

    private JsonObject root;
    private JsonObject eventBody;

    public static EventJsonBuilder create(){
        return new EventJsonBuilder();
    }

    /**
     * eventBody is attached to root before any field is added; later additions still appear in the
     * output because root keeps a reference to the same object.
     */
    public EventJsonBuilder(){
        root = new JsonObject();
        eventBody = new JsonObject();

        root.add("eventOnPhone", eventBody);
        root.addProperty("os", "Android");
    }

    public String toJsonString(){
        return root.toString();
    }

    /**
     * A null value leaves the key out entirely, while an empty string is still written.
     */
    public EventJsonBuilder addString(String key, String value){
        if (value == null) {
            return this;
        }
        // Adding a key twice keeps the last value, since JsonObject replaces an existing member of
        // that name.
        eventBody.addProperty(key, value);
        return this;
    }

    public EventJsonBuilder addBoolean(String key, Boolean value) {
        if (value == null) {
            return this;
        }
        eventBody.addProperty(key, value);
        return this;
    }

    /**
     * A null or empty list adds nothing, so an empty list never shows up as [].
     */
    public EventJsonBuilder addList(String key, List<String> list) {
        if (list == null || list.isEmpty()) {
            return this;
        }
        JsonArray jsonArray = listToJsonArray(list);
        if (jsonArray == null) {
            return this;
        }
        eventBody.add(key, jsonArray);
        return this;
    }

    public EventJsonBuilder addArray(String key, String[] array) {
        if (array == null || array.length == 0) {
            return this;
        }
        JsonArray jsonArray = arrayToJsonArray(array);
        if (jsonArray == null) {
            return this;
        }
        eventBody.add(key, jsonArray);
        return this;
    }

    private JsonArray arrayToJsonArray(String[] array) {
        if (array == null || array.length == 0) {
            return null;
        }
        JsonArray jsonArray = new JsonArray();
        for (String s: array) {
            jsonArray.add(s);
        }
        return jsonArray;
    }

    private JsonArray listToJsonArray(List<String> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        JsonArray jsonArray = new JsonArray();
        for (String s: list) {
            jsonArray.add(s);
        }
        return jsonArray;
    }

    /**
     * Gson converts the object into a tree. getAsJsonObject throws when the result is not a JSON
     * object, for example when given a String or a number.
     */
    public EventJsonBuilder addObject(String key, Object object) {
        if (object == null) {
            return this;
        }
        JsonObject jo = new Gson().toJsonTree(object).getAsJsonObject();
        eventBody.add(key, jo);
        return this;
    }

    /**
     * There is no null case here, so the key is always written.
     */
    public EventJsonBuilder addInt(String key, int value) {
        eventBody.addProperty(key, Integer.valueOf(value));
        return this;
    }
}
