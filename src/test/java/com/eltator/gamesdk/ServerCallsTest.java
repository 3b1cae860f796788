/*
 * Checks each SDK call to the vendor's servers against the local VendorServer, started afresh in
 * setUp. server.last(path) gives the form fields of the latest request on a path, so tests check
 * what was sent as well as what came back. failNext, stallNext and down shape how the server
 * answers to drive the error paths. Blocking calls are checked right after they return. Background
 * calls are awaited by polling the server, a queue fed by callbacks, or Handler messages drained
 * from the main looper.
 */
package com.eltator.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.callback.BackupDomainCallBack;
import com.eltator.gamesdk.net.context.TwApplicationContext;
import com.eltator.gamesdk.net.exception.NetworkException;
import com.eltator.gamesdk.net.exception.TimeoutException;
import com.eltator.gamesdk.net.model.AlreadyReadJBean;
import com.eltator.gamesdk.net.model.BackupDomainUrlBean;
import com.eltator.gamesdk.net.model.DownLoadFragmentJBean;
import com.eltator.gamesdk.net.model.FastRegResult;
import com.eltator.gamesdk.net.model.GiftCodeJBean;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.model.TwNewAppVersionInfo;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.net.service.SystemService;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import vendorstub.VendorServer;

/** The SDK's calls to the vendor's servers, each through its own classes to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    private VendorServer server;
    private SystemService service;

    @Before
    public void setUp() throws Exception {
        // gAppId "1001" is the id the replies echo back, e.g. in the fast-registered name
        // "gs1001_…".
        server = VendorServer.start();
        Application app = RuntimeEnvironment.getApplication();
        TwBaseInfo.gContext = app;
        TwBaseInfo.gAppId = "1001";
        TwBaseInfo.gAppKey = "appkey";
        TwBaseInfo.gChannelId = "7";
        TWSDK.getInstance().application = app;
        service = SystemService.getInstance();
    }

    /** Runs initBackupDomain and waits for its callback; returns the error code, or null on success. */
    private Integer refreshBackupDomain(Activity activity) throws InterruptedException {
        // A one-slot queue carries the outcome from the callback's thread: the bean on success, or
        // the Integer code on error.
        BlockingQueue<Object> outcome = new ArrayBlockingQueue<>(1);
        BaseService.initBackupDomain(activity, new BackupDomainCallBack() {
            @Override
            public void initBackupDomainSucc(BackupDomainUrlBean bean) {
                outcome.add(bean);
            }

            @Override
            public void initBackupDomainError(int code, String msg) {
                outcome.add(code);
            }
        });
        // Waits up to ten seconds; a null here means neither callback fired.
        Object result = outcome.poll(10, TimeUnit.SECONDS);
        assertNotNull("callback not called", result);
        // Success maps to null, so callers can assertNull for success and compare the code
        // otherwise.
        return result instanceof Integer ? (Integer) result : null;
    }

    @Test
    public void backupDomainRefreshSavesListAndLookupsUseIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertNull(refreshBackupDomain(activity));
        // The refresh posts to the backup-domain path with do=login and json=1.
        Map<String, String> sent = server.last("/api/backup_domain_v2.php");
        assertEquals("login", sent.get("do"));
        assertEquals("1", sent.get("json"));
        // The fetched list is kept in preferences under local_domain_tag, and the lookups below
        // read from it.
        String saved = (String) SPUtils.get(activity, "local_domain_tag", "");
        assertTrue(saved, saved.contains("mirror-stub.example"));

        // getUrlList picks mirrors by the URL's host: the www host gets the two www mirrors and
        // the log host the userlg ones. A host with no list, such as payapi, or text that is not a
        // URL gives an empty list.
        List<String> www = BaseService.getUrlList("https://www.sdkvendor.example:8443/api/h5/sdk.php");
        assertEquals(2, www.size());
        assertTrue(www.get(0), www.get(0).matches("https://www-\\d+\\.mirror-stub\\.example"));
        assertTrue(BaseService.getUrlList("https://log.sdkvendor.example/sdk/heart").get(0).startsWith("https://userlg-"));
        assertEquals(Collections.emptyList(), BaseService.getUrlList("https://payapi.sdkvendor.example/x"));
        assertEquals(Collections.emptyList(), BaseService.getUrlList("not a url"));
    }

    @Test
    public void backupDomainErrorIsReportedAndBuiltInListKept() throws Exception {
        // The next reply has status 500, which reaches initBackupDomainError as code 500.
        server.failNext(500);
        assertEquals(Integer.valueOf(500), refreshBackupDomain(Robolectric.buildActivity(Activity.class).setup().get()));
        // After the failed refresh, the pay host still maps to the built-in three mirrors, in this
        // order.
        assertEquals(Arrays.asList("https://ali-pay.mirror-one.example", "https://pay.mirror-three.example",
                "https://ali-pay.sdkvendor.example"), BaseService.getUrlList("https://pay.sdkvendor.example/pay"));
    }

    @Test
    public void updateCheckBuildsThePrivateKeyFromTheReply() throws Exception {
        // The check posts do=update with the agent id and a 32-character sign, the length of an
        // MD5 hex digest.
        TwNewAppVersionInfo info = service.checkAppUpdate("1001", "1.9.4", "55");
        Map<String, String> sent = server.last("/api/h5/sdk.php");
        assertEquals("update", sent.get("do"));
        assertEquals("55", sent.get("agent_id"));
        assertEquals(32, sent.get("sign").length());
        assertEquals("RSA", TwApplicationContext.shareContext().getPrivateKey().getAlgorithm());
        // getEncoded of an RSA private key gives its PKCS#8 bytes, so equality shows the reply's
        // key was decoded and kept as it is.
        assertTrue(Arrays.equals(java.util.Base64.getDecoder().decode(info.getKey()),
                TwApplicationContext.shareContext().getPrivateKey().getEncoded()));
    }

    @Test
    public void fastRegistrationLoginAndRealNameUseTheLoggedInToken() throws Exception {
        HashMap<String, String> baseInfo = new HashMap<>();
        baseInfo.put("appid", "1001");
        baseInfo.put("agent_id", "55");
        // Fast registration needs only the app and agent ids and answers ret 1 with a new name.
        FastRegResult account = service.getRandomAccount(baseInfo);
        assertEquals(1, account.getRet());
        assertTrue(account.getUname().startsWith("gs1001_"));
        assertEquals("fastreg", server.last("/api/h5/sdk.php").get("do"));

        // The login takes no arguments and still answers for the account just registered. Its
        // reply carries the current domain, the is_force settings and the game config.
        LoginReturn login = service.getSendMsgResult();
        assertEquals(account.getUname(), login.getUname());
        assertEquals("www.game-sdk.example", login.getCurrDomain());
        assertEquals(1, login.getIs_force().getReg());
        assertEquals("stand-in", login.getConfig().getGame_env());
        // fcm sends the session id of the login stored here as phpsessid, so this must come before
        // the call.
        TwBaseInfo.gTwLoginReturn = login;

        // The real name goes out as truename, and the raw reply text is returned.
        String reply = service.fcm("1001", "张三", "110101199003070000");
        Map<String, String> sent = server.last("/api/h5/sdk.php");
        assertEquals(login.getSessionid(), sent.get("phpsessid"));
        assertEquals("张三", sent.get("truename"));
        assertTrue(reply, reply.contains("\"ret\":1"));

        // With the server down, every try fails; finally brings it back so that later tests are
        // not affected.
        server.down = true;
        try {
            service.getSendMsgResult();
            throw new AssertionError("no exception");
        } catch (NetworkException expected) {
            // three tries, a second apart, then the failure is thrown
        } finally {
            server.down = false;
        }
    }

    @Test
    public void forumAddressPopImageAndPrivateKeyComeFromTheirReplies() throws Exception {
        // Each reply echoes the id sent, e.g. appid 1002 in the forum address and 1003 in the
        // image name. The pop-image call also sends the device id.
        assertEquals("https://bbs.game-sdk.example/forum.php?appid=1002", service.getBBSUrl("1002").getUrl());
        assertEquals("https://www.game-sdk.example/news/1003.png", service.getShowPopImgData("1003", "dev9").getImg());
        assertEquals("dev9", server.last("/api/mobile/sdk_passport.php").get("device_id"));
        String key = service.getPrivateKey("1004");
        assertEquals("getprivkey", server.last("/api/h5/sdk.php").get("do"));
        // Passes if the key text from the private-key request builds into an RSA key without
        // throwing.
        TwApplicationContext.shareContext().constructPrivateKey(key);
    }

    /** Waits for a request on the path whose parameter has the value. */
    private Map<String, String> awaitRequest(String path, String key, String value) throws InterruptedException {
        // Polls every 20 ms for up to 500 rounds, about ten seconds. It compares a field's value
        // because server.last only gives the latest request on the path, which may be an earlier
        // one.
        for (int i = 0; i < 500; i++) {
            Map<String, String> sent = server.last(path);
            if (sent != null && value.equals(sent.get(key))) {
                return sent;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no request to " + path + " with " + key + "=" + value);
    }

    @Test
    public void statisticsErrorLogsAndDeepLinkReachTheServer() throws Exception {
        // Sent before returning, with the commas in the log text turned into dashes, so "a,b,c"
        // arrives as "a-b-c".
        service.upInfoToServer("LoginActivity", "a,b,c");
        Map<String, String> sent = server.last("/log/sdklog.php");
        assertEquals("a-b-c", sent.get("log"));
        assertEquals("1001", sent.get("appid"));
        assertEquals("LoginActivity", sent.get("class"));
        // This one is sent in the background, so the test waits for the request whose log is
        // "crash".
        service.upErrorToServerThread("PayActivity", "crash");
        assertEquals("PayActivity", awaitRequest("/log/sdklog.php", "log", "crash").get("class"));

        // The synchronous error upload returns the HTTP status and sends type "3"; the async one
        // sends the type it is given.
        assertEquals(200, service.syncUpErrorToServer("Game", "sync error"));
        assertEquals("3", server.last("/log/sdkErrorLog.php").get("type"));
        service.asyncErrorUpInfoData("Game", "async error", "2");
        assertEquals("2", awaitRequest("/log/sdkErrorLog.php", "msg", "async error").get("type"));

        // The deep-link report goes to /index.html in the background with gid, uid and
        // ref=deeplink.
        service.zhtUpdate("55", "66", "1005");
        Map<String, String> zht = awaitRequest("/index.html", "gid", "1005");
        assertEquals("55", zht.get("uid"));
        assertEquals("deeplink", zht.get("ref"));
    }

    @Test
    public void deviceUploadAnswersTheNumberOfDevices() throws Exception {
        HashMap<String, String> info = new HashMap<>();
        // A unique imei each time makes the server count a new device, so the second upload
        // answers one more than the first.
        info.put("imei", "imei-" + System.nanoTime());
        int before = service.uploadBaseInfo(info, "tok");
        info.put("imei", "imei-" + System.nanoTime());
        assertEquals(before + 1, service.uploadBaseInfo(info, "tok"));
        assertEquals("tok", server.last("/api/h5/sdk.php").get("phpsessid"));
    }

    /** Waits for the message that a Handler call sends to the main looper. */
    private static Message awaitMessage(BlockingQueue<Message> messages) throws InterruptedException {
        for (int i = 0; i < 500 && messages.isEmpty(); i++) {
            // Handler messages are queued on the main looper and delivered only when the test
            // drains it. This gives up after 500 rounds of 20 ms.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Message msg = messages.poll();
        assertNotNull("no message", msg);
        return msg;
    }

    @Test
    public void handlerCallsAnswerWithWhatAndTheReply() throws Exception {
        BlockingQueue<Message> messages = new ArrayBlockingQueue<>(4);
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is kept because the looper recycles the message once handleMessage
                // returns.
                messages.add(Message.obtain(msg));
            }
        };
        // On success the Handler gets the ok code as what, here 1, and the parsed reply as obj.
        service.getMsgIsAlreadyRead("1001", "dev1", handler, 1, -1, "sess", "n42", "user", "u1");
        Message read = awaitMessage(messages);
        assertEquals(1, read.what);
        assertEquals("n42", ((AlreadyReadJBean) read.obj).getNotice_id());

        service.getGiftCodeData("1001", "dev1", "hd7", "sess", handler, 2, -2, "user", "u1");
        Message gift = awaitMessage(messages);
        assertEquals(2, gift.what);
        // The gift-code call sends the hd value and answers a ten-character code.
        assertEquals(10, ((GiftCodeJBean) gift.obj).getCode().length());
        assertEquals("hd7", server.last("/api/mobile/sdk_passport.php").get("hd"));

        service.getDownLoadData("dev1", handler, 3, -3);
        Message games = awaitMessage(messages);
        assertEquals(3, games.what);
        assertTrue(((DownLoadFragmentJBean) games.obj).getList().get(0).contains("/1001-1.apk"));

        server.failNext(500);
        // A server error makes the same call send the fail code, -2, instead of the ok code.
        service.getGiftCodeData("1001", "dev1", "hd7", "sess", handler, 2, -2, "user", "u1");
        assertEquals(-2, awaitMessage(messages).what);
    }

    @Test
    public void serverErrorsBecomeNetworkOrTimeoutException() throws Exception {
        // A 500 reply becomes a NetworkException whose message contains the status.
        server.failNext(500);
        try {
            service.getBBSUrl("1001");
            throw new AssertionError("no exception");
        } catch (NetworkException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("500"));
        }
        // The stalled reply outlasts the client's 5-second read timeout, and that surfaces as
        // TimeoutException.
        server.stallNext();
        try {
            service.checkAppUpdate("1001", "1.9.4", "55");
            throw new AssertionError("no exception");
        } catch (TimeoutException expected) {
            // a read time-out is state 408
        }
    }
}
