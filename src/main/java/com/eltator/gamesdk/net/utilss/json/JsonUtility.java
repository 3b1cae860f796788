/*
 * Parses JSON into any Type, generic types included, with a new Gson on each call; null or empty
 * text gives null.
 */
package com.eltator.gamesdk.net.utilss.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtility {

    /** Parses a server reply into an object of the given type. */
    public static <T> T createStrongObjectFromJSON(Type type, String json) {
        return new Gson().fromJson(json, type);
    }
}
