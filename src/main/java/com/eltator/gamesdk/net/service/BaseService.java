/*
 * Base class for network services that holds the SDK endpoint URLs and turns HTTP result codes
 * into exceptions. It also keeps a shared, static BackupDomainUrlBean that lists mirror hosts for
 * each root domain. initBackupDomain first loads that bean from SharedPreferences, or from the
 * embedded JSON default, then posts to the backup-domain endpoint and replaces and stores the
 * result on success. getUrlList reads the same static bean and, if initBackupDomain has not run
 * yet, loads it lazily through TwBaseInfo.gContext. That context must therefore be set before the
 * first lookup.
 */
package com.eltator.gamesdk.net.service;

import android.app.Activity;
import android.text.TextUtils;

import com.eltator.gamesdk.callback.BackupDomainCallBack;
import com.eltator.gamesdk.net.exception.NetworkException;
import com.eltator.gamesdk.net.exception.TimeoutException;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BackupDomainUrlBean;
import com.eltator.gamesdk.net.net.HttpCallResult;
import com.eltator.gamesdk.net.net.HttpUtility;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.entity.Constants;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BaseService extends HttpUtility {

    public static final String BASE_URL = "https://www.sdkvendor.example/api/h5/sdk.php";
    public static final String BASE_PAY_URL = "https://pay.sdkvendor.example/api/h5/sdk.php";
    public static final String ORDER_URL = "https://pay.sdkvendor.example/api/h5/sdk_getOrderId.php";
    public static final String DATAS_URL = "https://www.sdkvendor.example/api/mobile/sdk_passport.php";
    public static final String BASE_DATAUP_URL = "https://apisdk.sdkvendor.example/user/getUserInfo/";
    public static final String BASE_PLATFORMSTATE = "https://apisdk.sdkvendor.example/state.php";
    public static final String ORDER_RESULT_CHECK = "https://payapi.sdkvendor.example/api/pay_query.php";

    public static final String PAY_WFT_WAY = "https://apisdk.sdkvendor.example/p_change.php";
    public static final String SUBMIT_DATA = "https://apisdk.sdkvendor.example/user/getUserInfo/index.php";
    /**
     * Unlike most URLs here, these three are non-final and can be reassigned at runtime.
     */
    public static String ANDROID_LOG = "https://msdk.sdkvendor.example/androidLog.php";
    public static String EVENT_TRACE = "https://log.sdkvendor.example/sdk/event_trace";
    public static String HEART = "https://log.sdkvendor.example/sdk/heart";

    /**
     * A format template: String.format fills the single %s placeholder between two fixed parts.
     */
    public static final String KEY = "PLACEHOLDER_KEY_PART1#%s#PLACEHOLDER_KEY_PART2";

    public static final String LOG_URL = "https://apisdk.sdkvendor.example/log/sdklog.php";
    public static final String SDKERRORLOG_URL = "https://apisdk.sdkvendor.example/log/sdkErrorLog.php";
    public static String SIMULATOR = "https://log.sdkvendor.example/sdk/simulator";

    public static final String SY_TOUTIAO_GET_ORDER = "https://gdtapi.sdkvendor.example/api/sy_toutiao_get_order.php";
    public static final String TOUTIAO_UP_DATE = "https://gdtapi.sdkvendor.example/api/sdk_up_data.php";

    /**
     * These roots are the case labels in getUrlList's switch, so they must stay static final
     * compile-time constants. A URL's scheme plus host has to equal one of them exactly to find
     * its backup list.
     */
    public static final String api = "https://apisdk.sdkvendor.example";

    public static final String API_SDK_ELTATOR = "https://apisdk.sdkvendor.example";

    public static final String pay = "https://pay.sdkvendor.example";

    public static final String www = "https://www.sdkvendor.example";

    public static final String MSDK = "https://msdk.sdkvendor.example";

    private static final String USER_LOG = "https://log.sdkvendor.example";

    public static final String PAYAPI = "https://payapi.sdkvendor.example";

    public static final String toutiao = "https://gdtapi.sdkvendor.example";
    private static final int BACKUPDOMAINCODE = 2;

    /**
     * Shared cache read by getUrlList and written by iniVerifyUrl; it stays null until one of them
     * has run.
     */
    private static BackupDomainUrlBean mBackupDomainUrlBean;
    /**
     * Embedded default used when nothing is stored under LOCAL_DOMAIN_TAG. Each key under lists
     * holds three mirror roots and corresponds to a getter used in getUrlList, for example www to
     * getWww and userlg to getUserlg.
     */
    static String backupDomainData = "{\n" +
            "    \"ret\": 1,\n" +
            "    \"msg\": \"成功\",\n" +
            "    \"lists\": {\n" +
            "        \"apisdk\": [\n" +
            "            \"https://ali-apisdk.mirror-one.example\",\n" +
            "            \"https://apisdk.mirror-two.example\",\n" +
            "            \"https://ali-apisdk.sdkvendor.example\"\n" +
            "        ],\n" +
            "        \"pay\": [\n" +
            "            \"https://ali-pay.mirror-one.example\",\n" +
            "            \"https://pay.mirror-three.example\",\n" +
            "            \"https://ali-pay.sdkvendor.example\"\n" +
            "        ],\n" +
            "        \"gdtapi\": [\n" +
            "            \"https://gdtapi.mirror-one.example\",\n" +
            "            \"https://gdtapi.mirror-three.example\",\n" +
            "            \"https://gdtapi.sdkvendor.example\"\n" +
            "        ],\n" +
            "        \"www\": [\n" +
            "            \"https://ali-www.mirror-one.example\",\n" +
            "            \"https://www.mirror-three.example\",\n" +
            "            \"https://ali-www.sdkvendor.example\"\n" +
            "        ],\n" +
            "        \"msdk\": [\n" +
            "            \"https://ali-msdk.mirror-one.example\",\n" +
            "            \"https://msdk.mirror-three.example\",\n" +
            "            \"https://ali-msdk.sdkvendor.example\"\n" +
            "        ],\n" +
            "        \"payapi\": [\n" +
            "            \"https://ali-pay.mirror-one.example\",\n" +
            "            \"https://pay.mirror-three.example\",\n" +
            "            \"https://ali-pay.sdkvendor.example\"\n" +
            "        ],\n" +
            "        \"userlg\": [\n" +
            "            \"https://ali-log.mirror-one.example\",\n" +
            "            \"https://log.mirror-three.example\",\n" +
            "            \"https://ali-log.sdkvendor.example\"\n" +
            "        ]\n" +
            "    },\n" +
            "    \"requestid\": \"\"\n" +
            "}";

    /**
     * Built from the www root on every call, so the backup lookup itself always goes to the
     * primary www host.
     */
    public static String getBackupDomain() {
        return BaseService.www + "/api/backup_domain_v2.php";
    }

    /**
     * Returns normally only for status 200. A 408 becomes TimeoutException, and any other code,
     * for example 500, becomes NetworkException with the code and response body in its message.
     */
    protected void transformsException(HttpCallResult result) throws Exception {
        if (result.state == 200) {
            return;
        } else if (result.state == 408) {
            throw new TimeoutException();
        } else {
            throw new NetworkException("服务器异常::" + result.state
                    + "|result:" + result.result);
        }

    }

    public static String encryptUDID() throws Exception {
        String ciphertext = "";
        return ciphertext;

    }


    private static boolean isBackupDomain;

    // Maps the scheme and host of the given URL to its list of backup domains
    public static List<String> getUrlList(String url){
        // Lazy load used when initBackupDomain has not yet filled the cache. JSON saved from an
        // earlier successful request wins over the embedded default, and an empty stored string
        // falls back to the default.
        if (mBackupDomainUrlBean == null) {
            mBackupDomainUrlBean = JsonUtils.fromJson(!TextUtils.isEmpty((String) SPUtils.get(TwBaseInfo.gContext, Constants.LOCAL_DOMAIN_TAG, "")) ? (String) SPUtils.get(TwBaseInfo.gContext, Constants.LOCAL_DOMAIN_TAG, "") : backupDomainData, BackupDomainUrlBean.class);
        }
        // Returned as-is when the URL cannot be parsed or its root matches no case, so callers get
        // an empty list rather than null in those paths.
        List<String> urlList = new ArrayList<>();
        try {
            URL u = new URL(url);
            URI uri = u.toURI();

            String host = uri.getHost();
            String scheme = uri.getScheme() + "://" + host;


            // String switch compares with equals, so an http URL or a host absent from the labels
            // falls to default and leaves the list empty.
            switch (scheme) {
                case BaseService.www:
                    urlList = mBackupDomainUrlBean.getLists().getWww();
                    break;
                case BaseService.USER_LOG:
                    urlList = mBackupDomainUrlBean.getLists().getUserlg();
                    break;
                case BaseService.api:
                    urlList = mBackupDomainUrlBean.getLists().getApisdk();
                    break;
                case BaseService.MSDK:
                    urlList = mBackupDomainUrlBean.getLists().getMsdk();
                    break;
                case BaseService.pay:
                    urlList = mBackupDomainUrlBean.getLists().getPay();
                    break;
                case BaseService.toutiao:
                    urlList = mBackupDomainUrlBean.getLists().getGdtapi();
                    break;
                default:
                    break;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }


        return urlList;
    }






    private static void iniVerifyUrl(Activity activity, BackupDomainCallBack backupDomainCallBack) {
        // Loads the stored or embedded domains before sending the request, so getUrlList already
        // has data while the request is in flight and keeps it if the request fails.
        mBackupDomainUrlBean = JsonUtils.fromJson(!TextUtils.isEmpty((String) SPUtils.get(activity, Constants.LOCAL_DOMAIN_TAG, "")) ? (String) SPUtils.get(activity, Constants.LOCAL_DOMAIN_TAG, "") : backupDomainData, BackupDomainUrlBean.class);
        TwHttpUtils.getInstance()
                .post()
                .url(BaseService.getBackupDomain())
                .addDo("login")
                .addParams("json", "1")
                .build()
                .execute(new CallBackAdapter<BackupDomainUrlBean>(
                        BackupDomainUrlBean.class) {
                    // On failure the cache keeps what was loaded above; the callback is optional
                    // and may be null.
                    @Override
                    protected void onError(int code, String msg) {
                        if (backupDomainCallBack != null) {
                            backupDomainCallBack.initBackupDomainError(code, msg);
                        }
                    }

                    @Override
                    protected void onNext(BackupDomainUrlBean responseList) {
                        // The cache is updated and saved under LOCAL_DOMAIN_TAG before the
                        // callback runs, so the callback, and later app starts through the lazy
                        // load, see the fresh list.
                        mBackupDomainUrlBean = responseList;
                        SPUtils.put(activity, Constants.LOCAL_DOMAIN_TAG, JsonUtils.toJson(mBackupDomainUrlBean));
                        if (backupDomainCallBack != null) {
                            backupDomainCallBack.initBackupDomainSucc(mBackupDomainUrlBean);
                        }
                    }
                });
    }


    /**
     * Public entry point: call it early with an Activity, which is used as the SharedPreferences
     * context. The callback may be null when the result is not needed.
     */
    public static void initBackupDomain(Activity activity, BackupDomainCallBack mBackupDomainCallBack) {
        iniVerifyUrl(activity,
                mBackupDomainCallBack);
    }
}
