/*
 * Keeps the accounts used to log in, in three places: SharedPreferences for the last login, a JSON
 * file in the app's private files directory, and a JSON file on external storage shared between
 * games, where passwords are blanked. Saving and deleting both read each file whole, parse it into
 * a LoginInfo list, change the list, serialize it again and overwrite the file. The file format is
 * a JSON array of one-key objects mapping account to password, e.g. [{"a1":"p1"},{"a2":""}].
 * getLoginInfoFormSDCard prefers the private list and falls back to the shared one, and
 * getLastLoginInfo then picks the account to prefill. File and JSON errors are logged and
 * swallowed, so callers get empty results instead of exceptions.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.entity.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存用户的登录信息
 */
public class LoginInfoUtils {

    /**
     * Fixed at class load from Constants. The directory is created on demand before writes and
     * shared reads.
     */
    private static File mDirFile = new File(Constants.ACCOUNT_DIR_PATH);
    private static File mFileFile = new File(Constants.ACCOUNT_FILE_PATH);

    /**
     * 将用户信息保存到本游戏的私有目录，账号（不含密码）保存到sdcard上的公共文件
     *
     * @param context
     * @param account
     * @param psd
     * @param isRelated 是否记着我的账号密码
     */
    public static void addLoginInfoToSDCard(Context context, String account, String psd, boolean isRelated) {

        // Preferences are written before the files, so getLastLoginInfo sees this account even if
        // the file writes below fail.
        TwUtils.setSharePreferences(context, "eltator_account", account);

        TwUtils.setSharePreferences(context, "eltator_password", psd);

        TwUtils.setSharePreferences(context, "eltator_issave", isRelated);

        // A missing or unreadable file yields "", which jsonToList turns into an empty list.
        String strExclusive = getStrFormExclusiveFile(context);

        String strPublic = getStrFormPublicFile();

        // Each file's list is updated on its own, so the two lists can differ in order and
        // content, but both end with this account.
        List<LoginInfo> loginInfoListExclusive = addToList(strExclusive,account,psd,isRelated);
        List<LoginInfo> loginInfoListPublic = addToList(strPublic,account,psd,isRelated);

        String str1 = listToJson(loginInfoListExclusive);
        String str2 = listToJson(loginInfoListPublic);

        addStrToExclusiveFile(context,str1);
        addStrToPublicFile(str2);
    }

    /**
     * 将账号加入已保存的账号集合，已有的同名账号先移除，新账号放在最后
     * @param loginStr
     * @param account
     * @param password
     * @param isRelated
     * @return
     */
    private static List<LoginInfo>  addToList(String loginStr,String account,String password,boolean isRelated){
        // The readers return "" rather than null, so this branch runs; "" fails to parse and gives
        // an empty list.
        List<LoginInfo> loginInfoList ;
        if(loginStr != null){
            loginInfoList = jsonToList(loginStr);
        }else{
            loginInfoList = new ArrayList<>();
        }

        List<LoginInfo> list = new ArrayList<>();
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setU(account);
        // S is set on the new entry, but listToJson writes only the name and password, so the
        // remember flag is not kept in the files.
        loginInfo.setS(isRelated);
        if(isRelated){
            loginInfo.setP(password);
        }else{
            loginInfo.setP("");
        }
        list.add(loginInfo);

        // Drops the earlier entry with this name, so the account moves to the end; e.g. saving b
        // into [a,b,c] gives [a,c,b].
        for(int i = 0;i < loginInfoList.size();i++){
            if(loginInfoList.get(i).getU().equals(account)){
                loginInfoList.remove(i);
            }
        }
        loginInfoList.addAll(list);
        return loginInfoList;
    }

    /**
     * 将对应的账号删除，并且保存到内存和游戏内存
     * @param context
     * @param account
     */
     public static void delAccountFormSDCard(Context context,String account){

         String strExclusive = getStrFormExclusiveFile(context);

         String strPublic = getStrFormPublicFile();

         // The removal runs on each file separately; when the name matches, removeFromList also
         // clears the saved last-login preferences.
         String str1 = removeFromList(strExclusive,account);
         String str2 = removeFromList(strPublic,account);

         addStrToExclusiveFile(context,str1);
         addStrToPublicFile(str2);

    }

    private static String getStrFormPublicFile(){
        String str = "";
        // 从游戏公共目录下读取以前的登录信息
        try {
            FileReader fileReader = new FileReader(mFileFile);
            BufferedReader mBufferedReader = new BufferedReader(fileReader);
            StringBuffer sb = new StringBuffer();
            String tmpStr;
            // Lines are joined without separators. This suits the single-line JSON that listToJson
            // produces.
            while ((tmpStr = mBufferedReader.readLine()) != null) {
                sb.append(tmpStr);
            }
            str = sb.toString();
            mBufferedReader.close();
        } catch (Exception e) {
            Log.e("eltator",e.getMessage().toString());
            Log.e("eltator", Constants.ACCOUNT_FILE_PATH + " is not exists");
        }
        return str;
    }

    private static String getStrFormExclusiveFile(Context context){

        File exclusiveFile = getExcluesiveFile(context);

        String str = "";

        try {
            FileReader fileReader = new FileReader(exclusiveFile);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            StringBuffer sb = new StringBuffer();
            String tmpStr = "";
            while ((tmpStr = bufferedReader.readLine()) != null){
                sb.append(tmpStr);
            }
            str = sb.toString();
            bufferedReader.close();
        } catch (Exception e) {
            Log.e("eltator",e.getMessage().toString());
            Log.e("eltator", Constants.ACCOUNT_FILE_PATH + " is not exists");
        }

        return str;
    }

    private static void addStrToPublicFile(String str){
        try {
            if (!mDirFile.exists()) {
                mDirFile.mkdirs();
            }
            // 公共文件其他应用也能读取，只保存账号，不保存密码
            List<LoginInfo> loginInfoList = jsonToList(str);
            for (LoginInfo loginInfo : loginInfoList) {
                loginInfo.setP("");
            }
            // FileOutputStream truncates, so the new list replaces the old contents, and
            // try-with-resources closes the stream even when the write throws.
            try (FileOutputStream fileOutputStream = new FileOutputStream(mFileFile)) {
                fileOutputStream.write(listToJson(loginInfoList).getBytes());
            }
        } catch (Exception e) {
            Log.e("eltator",e.getMessage().toString());
            e.printStackTrace();
        }

    }

    private static void addStrToExclusiveFile(Context context,String str){
        File dir = getExcluesiveDir(context);
        File file = getExcluesiveFile(context);
        try {
            if(!dir.exists()){
                dir.mkdirs();
            }
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                // Written as given; when removeFromList returned "" the private file becomes
                // empty, which later reads treat as no accounts.
                fileOutputStream.write(str.getBytes());
            }
        }catch (Exception e){
            Log.e("eltator",e.getMessage().toString());
            e.printStackTrace();
        }
    }

    private static String removeFromList(String loginStr,String account){
        String str = "";
        // Empty input returns "" rather than "[]".
        if(!TextUtils.isEmpty(loginStr)){
            List<LoginInfo> loginInfoList = jsonToList(loginStr);
            for (int i = 0;i < loginInfoList.size();i++){
                if (loginInfoList.get(i).getU().equals(account)){
                    Log.i("eltator", "for account : " + account);
                    deleLastAccount(account);
                    loginInfoList.remove(i);
                    // Only the first matching entry is removed.
                    break;
                }
            }
            str = listToJson(loginInfoList);
        }
        return str;
    }

    /**
     * 如果当前用户登录的用户名正是被删除的，那么也就同时清空key为：eltator_account和tanwan_password的SharedPreferences的值
     * @param account
     */
    private static void deleLastAccount(String account){
        // Uses TwBaseInfo.gContext rather than a caller's Context, so gContext must be set before
        // accounts are deleted.
        if (account.equals(TwUtils.getStringKeyForValue(TwBaseInfo.gContext, "eltator_account"))) {
            TwUtils.setSharePreferences(TwBaseInfo.gContext, "eltator_account", "");
            TwUtils.setSharePreferences(TwBaseInfo.gContext, "eltator_password", "");
        }
    }

    private static File getExcluesiveDir(Context context){
        // Both path helpers go through the application context, so any Context from the same app
        // gives the same path.
        String path = context.getApplicationContext().getFilesDir().getAbsolutePath() +"/logininfo";

        return new File(path);
    }

    private static File getExcluesiveFile(Context context){
        String path = context.getApplicationContext().getFilesDir().getAbsolutePath() +"/logininfo/logininfo.ini";
        return new File(path);
    }

    private static String listToJson(List<LoginInfo> loginInfoList){
        JSONArray jsonArray = new JSONArray();
        for(int i = 0;i < loginInfoList.size();i++){
            JSONObject jsonObject = new JSONObject();
            try {
                // Each entry becomes a one-key object {account: password}. If put throws, the
                // exception is logged and an empty object is still appended, which jsonToList
                // later skips.
                jsonObject.put(loginInfoList.get(i).getU(),loginInfoList.get(i).getP());
            } catch (JSONException e) {
                Log.e("eltator",e.getMessage().toString());
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();
    }

    private static List<LoginInfo> jsonToList(String loginStr){
        List<LoginInfo> loginInfoList = new ArrayList<>();
        try {
            // "" or malformed JSON throws here. The method then returns whatever entries were
            // collected before the error, often none.
            JSONArray jsonArray = new JSONArray(loginStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);

                // names() is null for an empty object, so it is skipped. An object with several
                // keys yields one LoginInfo per key, and S is left unset on parsed entries.
                JSONArray acc = jo.names();
                if (acc != null) {
                    for (int j = 0; j < acc.length(); j++) {
                        LoginInfo loginInfo = new LoginInfo();
                        String userName = acc.getString(j);
                        String userPass = jo.getString(userName);

                        loginInfo.setU(userName);
                        loginInfo.setP(userPass);

                        loginInfoList.add(loginInfo);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("eltator",e.getMessage().toString());
            Log.e("eltator", "get infomap exception , e : " + e);
        }
        return loginInfoList;
    }

    public static List<LoginInfo> getLoginInfoFormSDCard(Context context) {

        List<LoginInfo> exclusiveFileList = getLoginInfoFromExclusiveFile(context);

        boolean isForbidPublicAccount = TWHttpUtils.getBooleanFromMateData(context,"FORBID_PUBLIC_ACCOUNT");

        //如果当前的游戏登录过游戏，那么就返回自己当前的游戏集合，否则就返回公共集合。
        if(exclusiveFileList.size() == 0 && !isForbidPublicAccount){
            exclusiveFileList = getLoginInfoFromPublicFile();
        }

        return exclusiveFileList;
    }

    private static List<LoginInfo> getLoginInfoFromExclusiveFile(Context context){

        File dir = getExcluesiveDir(context);
        File file = getExcluesiveFile(context);
        // A missing directory means nothing was ever saved, so the read is skipped.
        if(!dir.exists()){
            return new ArrayList<>();
        }

        String str = "";
        try {
            FileReader fileReader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            StringBuffer sb = new StringBuffer();
            String tmpStr = "";
            while ((tmpStr = bufferedReader.readLine()) != null){
                sb.append(tmpStr);
            }
            str = sb.toString();
            bufferedReader.close();
        } catch (Exception e) {
            Log.e("eltator",e.getMessage().toString());
            Log.e("eltator", "exclusiveFile is not exists getLoginInfoFromExclusiveFile()");
        }

        if(!TextUtils.isEmpty(str)){
            return jsonToList(str);
        }else{
            return new ArrayList<>();
        }
    }

    private static List<LoginInfo> getLoginInfoFromPublicFile(){
        /*
         * 先建立文件夹
         */
        if (!mDirFile.exists()) {
            // Making the directory does not create the file; a missing file still ends in the
            // catch and an empty list.
            mDirFile.mkdirs();
        }
        String str = "";
        try {
            FileReader fileReader = new FileReader(mFileFile);
            BufferedReader mBufferedReader = new BufferedReader(fileReader);
            StringBuffer sb = new StringBuffer();
            String tmpStr;
            while ((tmpStr = mBufferedReader.readLine()) != null) {
                sb.append(tmpStr);
            }
            str = sb.toString();
            mBufferedReader.close();
        } catch (Exception e) {
            Log.e("eltator",e.getMessage().toString());
            Log.e("eltator", Constants.ACCOUNT_FILE_PATH + " is not exists getLoginInfoFormSDCard()");
        }

        if(!TextUtils.isEmpty(str)){
            return jsonToList(str);
        }else{
            return new ArrayList<>();
        }
    }


    /**
     * 获取上次的登录记录
     *
     * @param context
     * @param loginInfoList
     * @return
     */
    public static LoginInfo getLastLoginInfo(Context context,List<LoginInfo> loginInfoList) {
        LoginInfo loginInfo = new LoginInfo();

        String loginName = TwUtils.getStringKeyForValue(context, "eltator_account");
        String loginPass = TwUtils.getStringKeyForValue(context, "eltator_password");
        boolean isRelated = TwUtils.getStringKeyForBoolValue(context, "eltator_issave");

        boolean isHasLastAccount = false;

        // Both name and password must be non-empty; after deleLastAccount blanks them, the else
        // branch uses the list instead.
        if (!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(loginPass)) {
            // 获取到本地存储的上次登陆记录，用户名密码
            for (LoginInfo l : loginInfoList) {
                // Matches on the name only; the stored passwords are not compared.
                if (l.getU().equals(loginName)) {
                    isHasLastAccount = true;
                }
            }
            loginInfo.setS(isRelated);
            loginInfo.setU(loginName);
            if (isRelated) {
                loginInfo.setP(loginPass);
            }else{
                loginInfo.setP("");
            }
            if(!isHasLastAccount){
                // 如果list里面的账号里没有上次登录的账号，则将刚获取到的用户名密码加到list里面
                loginInfoList.add(loginInfo);
            }
        }else if(loginInfoList != null && loginInfoList.size() > 0){
            // 如果上次登陆信息为空则取list中的最后一个
            loginInfo = loginInfoList.get(loginInfoList.size() - 1);
        }
        return loginInfo;
    }

}
