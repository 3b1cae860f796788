/*
 * Holds SDK-wide settings in static fields and keeps a random request token in SharedPreferences.
 * setRequestRole replaces the token with the Base64 of an MD5 string built from the app key, the
 * current time in ms and a random number below 65535; getRequestRole reads it back and decodes it.
 * The static fields are shared by every caller with no locking, and only gTwLoginReturn is
 * volatile.
 */
package com.eltator.gamesdk.net.status;

import android.content.Context;
import android.text.TextUtils;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.utilss.Base64;
import com.eltator.gamesdk.net.utilss.MD5;
import com.eltator.gamesdk.utils.SPUtils;

import java.security.SecureRandom;

public class TwBaseInfo {

    //游戏APPID
    public static String gAppId = "";
    //登录oaId
    public static String gOAId = "";
    //游戏appkey
    public static String gAppKey = "";
    //渠道id
    public static String gChannelId;
    //当前版本号
    public final static String gVersion = "1.9.4";

    public static Context gContext;

    public static String des = "";

    public static int screenOrientation = 1;

    public static int isHaveAccountUpgrade = 0;

    public static volatile LoginReturn gTwLoginReturn;

    // 设置登陆token
    public static boolean setRequestRole(Context cxt) {
        // 目前时间戳(ms)
        long mil_nowtime = System.currentTimeMillis();
        SPUtils.remove(cxt, "request_role");
        SPUtils.put(cxt, "request_role", Base64.encode((MD5.getMD5String(TwBaseInfo.gAppKey + mil_nowtime + new SecureRandom().nextInt(65535))).getBytes()));
        return false;
    }

    public static String getRequestRole() {

        // Reads through TWSDK's application rather than a passed Context, so TWSDK's application
        // must be set first. A missing key returns the "" default, which is left undecoded.
        String str = (String) SPUtils.get(TWSDK.getInstance().application, "request_role", "");
        if (!TextUtils.isEmpty(str)) {
            str = new String(Base64.decode(str));
        }
        return str;
    }
}
