/*
 * Thin helpers over SPUtils for reading and writing preferences. It also looks up a resource id by
 * name in the game's package through TwBaseInfo.gContext.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;

import com.eltator.gamesdk.net.status.TwBaseInfo;

public class TwUtils {

    public static void setSharePreferences(Context context, String key, Object value) {
        SPUtils.put(context, key, value);
    }

    public static String getStringKeyForValue(Context context, String key) {
        // Answers "" when the key is absent.
        return (String) SPUtils.get(context, key, "");
    }

    public static boolean getStringKeyForBoolValue(Context context, String key) {
        // Answers false when the key is absent.
        return (Boolean) SPUtils.get(context, key, false);
    }

    /** The id of the resource of this type and name, looked up in the game's package. */
    public static int addRInfo(String type, String name) {
        // getIdentifier answers 0 when no such resource exists, and TwBaseInfo.gContext must be
        // set first or this throws NullPointerException.
        return TwBaseInfo.gContext.getResources().getIdentifier(name, type, TwBaseInfo.gContext.getPackageName());
    }
}
