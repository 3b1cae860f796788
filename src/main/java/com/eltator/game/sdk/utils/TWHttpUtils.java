/*
 * Reads a manifest flag as a boolean. Only the text "true", in any letter case, gives true; an
 * absent key arrives as "" and gives false.
 */
package com.eltator.game.sdk.utils;

import android.content.Context;

import com.eltator.gamesdk.base.CommonFunctionUtils;

public class TWHttpUtils {

    /**
     * A boolean meta-data value of the game's manifest; false when it is absent.
     */
    public static boolean getBooleanFromMateData(Context context, String key) {
        return Boolean.parseBoolean(CommonFunctionUtils.getMetaData(context, key));
    }
}
