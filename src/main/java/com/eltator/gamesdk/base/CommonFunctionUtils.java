/*
 * Reads the game's own package details and manifest meta-data through its Context. An unknown
 * package becomes "" or 0 instead of an exception.
 */
package com.eltator.gamesdk.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class CommonFunctionUtils {

    /**
     * Flags 0 ask for the plain PackageInfo, with no meta-data or component lists.
     */
    private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * The versionName of the manifest, or "" when the package cannot be found.
     */
    public static String getVersion(Context context) {
        try {
            return getPackageInfo(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The integer versionCode of the manifest, or 0 when the package cannot be found.
     */
    public static int getVersionCode(Context context) {
        try {
            return getPackageInfo(context).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The game's site (place) id: manifest meta-data SITE_ID. */
    public static String getSiteId(Context context) {
        return getMetaData(context, "SITE_ID");
    }

    /** The game's agent id: manifest meta-data AGENT_ID. */
    public static String getAgentId(Context context) {
        return getMetaData(context, "AGENT_ID");
    }

    /** A meta-data value of the game's manifest as text; "" when it is absent. */
    public static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares none. Values of any type become text
            // through String.valueOf: a boolean true gives "true", which TWHttpUtils then parses,
            // and an integer 55 gives "55".
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
