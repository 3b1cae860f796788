/*
 * Turns a class into the Type that JsonUtility.createStrongObjectFromJSON takes; for a plain class
 * this is the class itself.
 */
package com.eltator.gamesdk.net.utilss.reflection;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ReflectionUtils {

    /** The type to parse a reply into. */
    public static Type discoverType(Class<?> cls) {
        return TypeToken.get(cls).getType();
    }
}
