/*
 * Wraps the SDK's HTTP calls to the game backend and its log servers in one shared service object
 * reached through getInstance. Most request methods build a form-style string, sign it with an MD5
 * of the app-specific SIGN_KEY plus the same timestamp sent as time, pass it to
 * callHttpRequestAndResponse, then call transformsException before turning the JSON body into a
 * model with JsonUtility. Blocking methods return the model or propagate exceptions. The
 * Handler-based methods run on a new thread and always post a Message carrying either the caller's
 * success code with the parsed bean or the caller's error code. Log uploads share getLogParamters
 * and differ only in which thread sends them.
 */
package com.eltator.gamesdk.net.service;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.eltator.gamesdk.net.context.TwApplicationContext;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.AlreadyReadJBean;
import com.eltator.gamesdk.net.model.BBSUrl;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.model.DownLoadFragmentJBean;
import com.eltator.gamesdk.net.model.FastRegResult;
import com.eltator.gamesdk.net.model.GiftCodeJBean;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.model.PrivateKeyResult;
import com.eltator.gamesdk.net.model.ShowPopImgData;
import com.eltator.gamesdk.net.model.TwNewAppVersionInfo;
import com.eltator.gamesdk.net.net.HttpCallResult;
import com.eltator.gamesdk.net.net.HttpUtility;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.net.utilss.MD5;
import com.eltator.gamesdk.net.utilss.json.JsonUtility;
import com.eltator.gamesdk.net.utilss.reflection.ReflectionUtils;

import java.util.HashMap;

import okhttp3.Response;

public class SystemService extends BaseService {


    /**
     * Created lazily on the first getInstance call and then reused, so every caller shares the
     * same monitor for the synchronized methods below.
     */
    private static SystemService mInstance;
    /**
     * Appended to the IMEI before MD5 hashing to sign the device upload in uploadBaseInfo; it is
     * never formatted with the app id.
     */
    private static final String UPLOAD_KEY = "UPLOAD_KEY_PLACEHOLDER";
    // 签名格式，%s 为 appid
    private static final String SIGN_KEY = "SIGN_KEY_PREFIX_PLACEHOLDER#%s#SIGN_KEY_SUFFIX_PLACEHOLDER";

    /**
     * Lazily creates the instance with a plain null check and no locking.
     */
    public static SystemService getInstance() {
        if (mInstance == null) {
            mInstance = new SystemService();
        }
        return mInstance;
    }

    /**
     * Builds the query body for the sdklog endpoint from the message, the calling class and device
     * and app details read from TwBaseInfo, CommonFunctionUtils and Build.
     */
    private String getLogParamters(String className, String msg) {
        // String.replace swaps every comma in one pass, so the loop ends after the first pass; for
        // example "a,b,c" becomes "a-b-c" before encoding.
        while (true) {
            msg = msg.replace(",", "-");
            if (!msg.contains(",")) {
                break;
            }
        }

        // Only the log text is passed through Uri.encode; the other values are joined as they are.
        // The time is in whole seconds, so 1700000000123 ms becomes 1700000000.
        return "time=" + System.currentTimeMillis() / 1000L + "&log="
                + Uri.encode(msg) + "&loglevel=info"
                + "&packagename=" + TwBaseInfo.gContext.getPackageName() + "&appid="
                + TwBaseInfo.gAppId + "&versionname="
                + CommonFunctionUtils.getVersion(TwBaseInfo.gContext)
                + "&versioncode=" + CommonFunctionUtils.getVersionCode(TwBaseInfo.gContext)
                + "&class=" + className +
                "&placeid=" + CommonFunctionUtils.getSiteId(TwBaseInfo.gContext)
                + "&agentid=" + CommonFunctionUtils.getAgentId(TwBaseInfo.gContext)
                + "&mtype=" + TwBaseInfo.gChannelId + "&androidversion=" + Build.VERSION.RELEASE
                + "&phonebrand=" + Build.BRAND + "&phonemodel=" + Build.MODEL;
    }


    //错误信息同步
    private int syncErrorUpInfoData(String className, String msg, String type) {
        // Stays -1 when no Response comes back or the request throws, so callers can tell "never
        // sent" apart from any real HTTP status.
        int code = -1;
        try {
            Response result = TwHttpUtils.getInstance().post()
                    .url("https://api.game-sdk.example/log/sdkErrorLog.php")
                    .addParams("msg", msg)
                    .addParams("type", type)
                    .addParams("error_time", String.valueOf(System.currentTimeMillis()))
                    .build().syncWithOkhttp();
            if (result != null) {
                // Returns the HTTP status, such as 200, not anything parsed from the body; the
                // Response is closed right away so its connection is released.
                code = result.code();
                result.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    //错误信息异步同步
    public void asyncErrorUpInfoData(String className, String msg, String type) {
        // Fire-and-forget variant: the request is handed to execute with a callback whose onError
        // and onNext are empty, so neither success nor failure reaches the caller.
        try {
            TwHttpUtils.getInstance().post()
                    .url("https://api.game-sdk.example/log/sdkErrorLog.php")
                    .addParams("msg", msg)
                    .addParams("type", type)
                    .addParams("error_time", String.valueOf(System.currentTimeMillis()))
                    .build().execute(new Callback<BaseData>(BaseData.class) {

                @Override
                protected void onError(int errorCode, String errormsg) {

                }

                @Override
                protected void onNext(BaseData data) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 检查APP更新信息
     *
     * @param gameId
     * @param version
     * @param agentId
     * @return
     */
    public TwNewAppVersionInfo checkAppUpdate(String gameId, String version,
                                              String agentId) throws Exception {
        // Uses a millisecond timestamp, and that same value goes into both the signature and the
        // time field so the two match.
        long ts = System.currentTimeMillis();
        String param = "sign=" + MD5.getMD5String(String.format(
                SIGN_KEY, gameId)
                + ts) + "&time=" + ts + "&do=update"
                + "&appid=" + gameId + "&version=" + version
                + "&agent_id=" + agentId;
        HttpCallResult callResult = callHttpRequestAndResponse(
                "https://www.game-sdk.example/api/h5/sdk.php", "utf8", param,
                HttpUtility.HttpMethod.POST);
        transformsException(callResult);

        // Parsing runs only after transformsException has accepted the result, so a failed call
        // leaves this method by exception and never gets here.
        TwNewAppVersionInfo newAppVersionInfo = JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(TwNewAppVersionInfo.class),
                callResult.result);
        // The private key is rebuilt only when the response carries a non-empty key; otherwise
        // whatever TwApplicationContext already holds is left as it is.
        if (!TextUtils.isEmpty(newAppVersionInfo.getKey())) {
            TwApplicationContext.shareContext().constructPrivateKey(newAppVersionInfo.getKey());
        }
        return newAppVersionInfo;
    }

    /**
     * 提交实名信息（防沉迷）
     *
     * @param gameId
     * @param username
     * @param idcard
     * @return
     */
    public String fcm(String gameId, String username, String idcard) {
        // 设置联网参数
        long ts = System.currentTimeMillis() / 1000;
        // Unlike checkAppUpdate, the timestamp here is in seconds. It needs a current user from
        // TWSDK, because its session id is read to fill phpsessid.
        String param = "sign=" + MD5.getMD5String(
                String.format(SIGN_KEY, gameId)
                        + ts) + "&time=" + ts + "&idcard=" + idcard + "&truename=" + username +
                "&do=setFcm&appid=" + gameId + "&phpsessid=" + TWSDK.getInstance().getUser().getSessionid();
        HttpCallResult callResult = callHttpRequestAndResponse(
                "https://www.game-sdk.example/api/h5/sdk.php", "utf8", param,
                HttpUtility.HttpMethod.POST);
        // Failures are caught here, so callers get the raw response text on success and null on
        // any exception instead of a thrown error.
        try {
            transformsException(callResult);
            Log.i("GameSdk", "fcm result: " + callResult.result);
            return callResult.result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取论坛地址
     */
    public BBSUrl getBBSUrl(String gameId) throws Exception {
        // Unsigned request: the app id goes in the URL query string and the body is null because
        // this is a GET.
        String param = "do=bbsUrl" + "&appid=" + gameId;
        HttpCallResult callResult = callHttpRequestAndResponse(
                "https://www.game-sdk.example/api/h5/sdk.php" + "?" + param,
                "utf8", null,
                HttpUtility.HttpMethod.GET);
        transformsException(callResult);
        return JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(BBSUrl.class),
                callResult.result);
    }

    /**
     * 上传统计数据到统计中心
     *
     * @param parameters
     */
    public void upInfoToServer(String className, String parameters) {
        // Sends on the calling thread and ignores the result, so calling it from the UI thread
        // blocks that thread for the whole request.
        String url = "https://api.game-sdk.example/log/sdklog.php";
        String param = getLogParamters(className, parameters);

        callHttpRequestAndResponse(url, "utf8", param,
                HttpUtility.HttpMethod.POST);
    }

    /**
     * 上传错误信息到统计中心
     * @param className
     * @param parameters
     */
    public void upErrorToServer(String className, String parameters) {
        // Same endpoint and parameter building as upInfoToServer; the two methods send identical
        // requests.
        String url = "https://api.game-sdk.example/log/sdklog.php";
        String param = getLogParamters(className, parameters);
        callHttpRequestAndResponse(url, "utf8", param,
                HttpUtility.HttpMethod.POST);
    }


    /**
     * 在子线程上传统计数据到统计中心
     *
     * @param parameters
     */
    public void upInfoToServerThread(String className, String parameters) {
        // The parameters are built on the calling thread, so the timestamp and device values
        // reflect call time; only the network call moves to the new thread.
        final String url = "https://api.game-sdk.example/log/sdklog.php";
        final String param = getLogParamters(className, parameters);

        new Thread(new Runnable() {

            @Override
            public void run() {
                callHttpRequestAndResponse(url, "utf8", param,
                        HttpUtility.HttpMethod.POST);
            }
        }).start();
    }

    /**
     * 在子线程上传错误信息到统计中心
     *
     * @param parameters
     */
    public void upErrorToServerThread(String className, String parameters) {
        // Same as upInfoToServerThread: the parameters are fixed before the thread starts, and the
        // result is dropped.
        final String url = "https://api.game-sdk.example/log/sdklog.php";
        final String param = getLogParamters(className, parameters);

        new Thread(new Runnable() {

            @Override
            public void run() {
                callHttpRequestAndResponse(url, "utf8", param,
                        HttpUtility.HttpMethod.POST);
            }
        }).start();
    }


    /**
     * 同步将游戏log日志发到统计中心
     * @param className
     * @param parameters
     */
    public int syncUpErrorToServer(String className, String parameters) {
        // Blocks until the error log endpoint answers, and returns its HTTP status or -1, with the
        // message tagged as type "3".
        return syncErrorUpInfoData(className, parameters, "3");
    }

    /**
     * 快速注册，获取随机账号密码
     */
    public FastRegResult getRandomAccount(HashMap<String, String> baseInfo)
            throws Exception {
        // Every value is read from baseInfo by key; a missing key yields null, which string
        // concatenation writes as the text "null" in the request.
        long ts = System.currentTimeMillis();
        String param = "sign=" + MD5.getMD5String(String.format(
                SIGN_KEY, baseInfo.get("appid"))
                + ts) + "&time=" + ts + "&do=fastreg&os=android&agent_id="
                + baseInfo.get("agent_id") + "&placeid=" + baseInfo.get("placeid") + "&cplaceid=" + baseInfo.get("cplaceid")
                + "&adid=" + baseInfo.get("adid") + "&appid="
                + baseInfo.get("appid") + "&server_id=" + baseInfo.get("server_id") + "&reg_type=1";
        // The full signed parameter string is written to logcat before sending.
        Log.i("GameSdk", "getRandomAccount.parameter : " + param);
        HttpCallResult callResult = callHttpRequestAndResponse(
                "https://www.game-sdk.example/api/h5/sdk.php", "utf8", param,
                HttpUtility.HttpMethod.POST);
        transformsException(callResult);
        return JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(FastRegResult.class),
                callResult.result);
    }

    /**
     * 请求发送结果，结果为空时隔一秒重新请求，三次都为空则抛出网络异常
     */
    public LoginReturn getSendMsgResult() throws Exception {
        // Retries up to three times: the first attempt runs at once, and later ones wait one
        // second each. For example, null, then null, then a body means about two seconds of
        // sleeping before parsing.
        HttpCallResult callResult = null;
        // The loop ends early as soon as a call returns a non-null result, so a successful first
        // call never sleeps.
        for (int i = 0; i < 3 && (callResult == null || callResult.result == null); i++) {
            if (i > 0) {
                Thread.sleep(1000);
            }
            callResult = callHttpRequestAndResponse(
                    "https://www.game-sdk.example/api/h5/sdk.php", "utf8", "",
                    HttpUtility.HttpMethod.POST);
        }
        String result = callResult.result;
        // transformsException is consulted only when all attempts gave a null body, so it decides
        // whether a network error is thrown before the parse below runs.
        if (result == null) {
            transformsException(callResult);
        }
        return JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(LoginReturn.class), result);
    }

    /**
     * 发送游戏设备信息
     */
    public int uploadBaseInfo(HashMap<String, String> baseinfo, String token)
            throws Exception {
        // The signature covers only the IMEI and UPLOAD_KEY, not the other fields or a timestamp.
        // The uuid comes from encryptUDID and the session token goes in phpsessid.
        HttpCallResult callResult = callHttpRequestAndResponse(
                "https://www.game-sdk.example/api/h5/sdk.php", "utf8", "do=device&sign="
                        + MD5.getMD5String(baseinfo.get("imei") + UPLOAD_KEY)
                        + "&IMEI=" + baseinfo.get("imei") + "&agent_id="
                        + baseinfo.get("agent_id") + "&networkType="
                        + baseinfo.get("networkType") + "&cpuHz="
                        + baseinfo.get("cpuHz") + "&cpuCores="
                        + baseinfo.get("cpuCores") + "&totalMemory="
                        + baseinfo.get("totalMemory") + "&ipAdress="
                        + baseinfo.get("ipAdress") + "&androidVersion="
                        + baseinfo.get("androidVersion") + "&placeid="
                        + baseinfo.get("placeid") + "&cplaceid="
                        + baseinfo.get("cplaceid") + "&adid=" + baseinfo.get("adid") + "&uuid=" + encryptUDID() + "&phpsessid=" + token,
                HttpUtility.HttpMethod.POST);
        transformsException(callResult);
        // The body must be a bare integer; any other text makes Integer.parseInt throw
        // NumberFormatException to the caller.
        return Integer.parseInt(callResult.result);
    }

    /**
     * Synchronized on the shared instance, so concurrent calls run their requests one after
     * another.
     */
    public synchronized ShowPopImgData getShowPopImgData(String gameId, String deviceid)
            throws Exception {
        // 设置联网参数
        long ts = System.currentTimeMillis();
        // Signed with a millisecond timestamp; the device id lets the server pick which pop-up to
        // show for this device.
        String parameter = "sign=" + MD5.getMD5String(String.format(
                SIGN_KEY, gameId)
                + ts) + "&time=" + ts
                + "&do=news&os=android&appid=" + gameId
                + "&device_id=" + deviceid;
        Log.i("GameSdk", "parameter : " + parameter);
        HttpCallResult callResult = callHttpRequestAndResponse(
                "https://www.game-sdk.example/api/mobile/sdk_passport.php", "utf8", parameter,
                HttpUtility.HttpMethod.GET);
        transformsException(callResult);
        return JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(ShowPopImgData.class),
                callResult.result);
    }

    /**
     * Runs the request on a new thread and reports back through msgReadHandler: the message has
     * what and the parsed AlreadyReadJBean on success, or error with no obj on failure.
     */
    public void getMsgIsAlreadyRead(final String game_id, final String device_id, final Handler msgReadHandler, final int what, final int error,
                                    final String phpsessid, final String notice_id, final String username, final String userid) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 设置联网参数
                long ts = System.currentTimeMillis();
                String parameter = "sign=" + MD5.getMD5String(String.format(
                        SIGN_KEY, game_id)
                        + ts) + "&time=" + ts
                        + "&do=notice_read&os=android&from=u8&appid=" + game_id
                        + "&device_id=" + device_id + "&notice_id=" + notice_id +
                        "&phpsessid=" + phpsessid + "&username=" + username + "&userid=" + userid;
                HttpCallResult callResult = callHttpRequestAndResponse(
                        "https://www.game-sdk.example/api/mobile/sdk_passport.php", "utf8",
                        parameter, HttpUtility.HttpMethod.GET);
                // The Message is obtained from the handler before parsing, so it is already
                // targeted and can be sent whichever branch runs.
                Message msg = msgReadHandler.obtainMessage();
                try {
                    transformsException(callResult);
                    AlreadyReadJBean jresult = JsonUtility.createStrongObjectFromJSON(
                            ReflectionUtils.discoverType(AlreadyReadJBean.class),
                            callResult.result);
                    Log.i("GameSdk", "AlreadyReadJBean : " + jresult);
                    msg.what = what;
                    msg.obj = jresult;
                } catch (Exception e) {
                    msg.what = error;
                    e.printStackTrace();
                }
                // Reached after both branches, since the catch handles every Exception, so the
                // handler gets exactly one message per call.
                msgReadHandler.sendMessage(msg);
            }
        }).start();
    }

    // 获取礼包码数据
    public synchronized void getGiftCodeData(final String game_id, final String device_id, final String hd,
                                             final String phpsessid, final Handler popHandler, final int what, final int error,
                                             final String username, final String userid) {
        // The synchronized lock covers only starting this thread; the request itself runs
        // unlocked, so several gift-code requests can overlap.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 设置联网参数
                long ts = System.currentTimeMillis();
                String parameter = "sign=" + MD5.getMD5String(String.format(
                        SIGN_KEY, game_id)
                        + ts) + "&time=" + ts
                        + "&do=get_gamecode&os=android&from=u8&appid=" + game_id
                        + "&device_id=" + device_id +
                        "&hd=" + hd + "&phpsessid=" + phpsessid + "&username=" + username + "&userid=" + userid;
                HttpCallResult callResult = callHttpRequestAndResponse(
                        "https://www.game-sdk.example/api/mobile/sdk_passport.php", "utf8",
                        parameter, HttpUtility.HttpMethod.GET);
                Message msg = popHandler.obtainMessage();
                try {
                    transformsException(callResult);
                    GiftCodeJBean jresult = JsonUtility.createStrongObjectFromJSON(
                            ReflectionUtils.discoverType(GiftCodeJBean.class),
                            callResult.result);
                    msg.what = what;
                    msg.obj = jresult;
                } catch (Exception e) {
                    msg.what = error;
                    e.printStackTrace();
                } finally {
                    // Sent in finally, so the handler gets a message even if the catch branch
                    // itself fails.
                    popHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    //获取游戏可供下载的list
    public void getDownLoadData(final String deviceId, final Handler msgReadHandler, final int what, final int error) {
        // 设置联网参数
        String gameId = TwBaseInfo.gAppId;
        // The app id comes from TwBaseInfo, not from a parameter, and the signed string is built
        // before the thread starts, so the time is taken at call time.
        long ts = System.currentTimeMillis();
        final String parameter = "sign=" + MD5.getMD5String(String.format(
                SIGN_KEY, gameId)
                + ts) + "&time=" + ts
                + "&do=gamelist&os=android&from=u8&appid=" + gameId
                + "&device_id=" + deviceId;

        new Thread(new Runnable() {

            @Override
            public void run() {
                HttpCallResult callResult = callHttpRequestAndResponse(
                        "https://www.game-sdk.example/api/mobile/sdk_passport.php", "utf8",
                        parameter, HttpUtility.HttpMethod.GET);

                // The outcome goes back through the handler with the caller's what or error code;
                // obj is set only on success.
                Message msg = msgReadHandler.obtainMessage();
                try {
                    transformsException(callResult);
                    DownLoadFragmentJBean jresult = JsonUtility.createStrongObjectFromJSON(
                            ReflectionUtils.discoverType(DownLoadFragmentJBean.class),
                            callResult.result);
                    msg.what = what;
                    msg.obj = jresult;
                } catch (Exception e) {
                    msg.what = error;
                    e.printStackTrace();
                } finally {
                    msgReadHandler.sendMessage(msg);
                }
            }
        }).start();
    }


    //获取privateKey
    public String getPrivateKey(String gameId) throws Exception {
        // 设置联网参数
        long ts = System.currentTimeMillis();
        String parameter = "sign=" + MD5.getMD5String(String.format(
                SIGN_KEY, gameId)
                + ts) + "&time=" + ts + "&do=getprivkey&os=android&appid=" + gameId;

        HttpCallResult callResult = callHttpRequestAndResponse(
                "https://www.game-sdk.example/api/h5/sdk.php", "utf8", parameter,
                HttpUtility.HttpMethod.POST);
        transformsException(callResult);
        // Of the parsed PrivateKeyResult, only the getPri_k2 value is returned; the rest of the
        // response is dropped.
        PrivateKeyResult jResult = JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(PrivateKeyResult.class),
                callResult.result);
        return jResult.getPri_k2();
    }


    /**
     * 上报深度链接统计
     *
     * @param agentId
     * @param siteId
     * @param gameId
     */
    public void zhtUpdate(final String agentId, final String siteId, final String gameId) {
        // Fire-and-forget report on its own thread. It is unsigned, the three arguments fill uid,
        // gid and sid, and the other fields are fixed values.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final String parameter = "ref=deeplink&referer=&uid=" + agentId +
                        "&gid=" + gameId +
                        "&aid=&sid=" + siteId + "&rand=1&type=1&step=6&cplaceid=0";
                Log.i("GameSdk", "zht parameter : " + parameter);
                // The query string is added to the URL for a GET with an empty body; the response
                // is never read.
                callHttpRequestAndResponse("http://stats.game-sdk.example/index.html" + "?" + parameter, "utf8", "",
                        HttpUtility.HttpMethod.GET);
            }
        }).start();
    }

}
