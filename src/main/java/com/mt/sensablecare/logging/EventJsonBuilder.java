package com.mt.sensablecare.logging;

import com.google.gson.i;
import com.google.gson.o;

import java.util.List;

/**
 * Builds an event object of the form {"eventOnPhone":{...fields...},"os":"Android"}.
 */
public class EventJsonBuilder {

    private o root;
    private o eventBody;

    public static EventJsonBuilder create(){
        return new EventJsonBuilder();
    }

    public EventJsonBuilder(){
        root = new o();
        eventBody = new o();

        // The body is attached before fields are added; later additions still appear because the
        // same object is held.
        root.a("eventOnPhone", eventBody);
        root.a("os", "Android");
    }

    public String toJsonString(){
        return root.toString();
    }

    /**
     * A null value omits the key instead of writing JSON null; addBoolean, addList, addArray and
     * addObject follow the same rule.
     */
    public EventJsonBuilder addString(String key, String value){
        if (value == null) {
            return this;
        }
        eventBody.a(key, value);
        return this;
    }

    public EventJsonBuilder addBoolean(String key, Boolean value) {
        if (value == null) {
            return this;
        }
        eventBody.a(key, value);
        return this;
    }

    /**
     * Empty lists are omitted too, so a key never holds an empty array.
     */
    public EventJsonBuilder addList(String key, List<String> list) {
        if (list == null || list.isEmpty()) {
            return this;
        }
        i jsonArray = listToJsonArray(list);
        if (jsonArray == null) {
            return this;
        }
        eventBody.a(key, jsonArray);
        return this;
    }

    public EventJsonBuilder addArray(String key, String[] array) {
        if (array == null || array.length == 0) {
            return this;
        }
        i jsonArray = arrayToJsonArray(array);
        if (jsonArray == null) {
            return this;
        }
        eventBody.a(key, jsonArray);
        return this;
    }

    private i arrayToJsonArray(String[] array) {
        if (array == null || array.length == 0) {
            return null;
        }
        i jsonArray = new i();
        for (String s: array) {
            jsonArray.a(s);
        }
        return jsonArray;
    }

    private i listToJsonArray(List<String> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        i jsonArray = new i();
        for (String s: list) {
            jsonArray.a(s);
        }
        return jsonArray;
    }

    public EventJsonBuilder addObject(String key, Object object) {
        if (object == null) {
            return this;
        }
        // Serializes via Gson and takes the result as an object, so the object must serialize to a
        // JSON object.
        o jo = new com.google.gson.f().a(object).l();
        eventBody.a(key, jo);
        return this;
    }

    /**
     * Always added; a primitive int has no null case.
     */
    public EventJsonBuilder addInt(String key, int value) {
        eventBody.a(key, Integer.valueOf(value));
        return this;
    }
}
