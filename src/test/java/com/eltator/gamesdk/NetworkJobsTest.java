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

/** The network jobs, each through the SDK's own classes to the stand-in vendor server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    private VendorServer server;
    private SystemService service;

    @Before
    public void setUp() throws Exception {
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
        Object result = outcome.poll(10, TimeUnit.SECONDS);
        assertNotNull("callback not called", result);
        return result instanceof Integer ? (Integer) result : null;
    }

    @Test
    public void backupDomainRefreshSavesListAndLookupsUseIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertNull(refreshBackupDomain(activity));
        Map<String, String> sent = server.last("/api/backup_domain_v2.php");
        assertEquals("login", sent.get("do"));
        assertEquals("1", sent.get("json"));
        String saved = (String) SPUtils.get(activity, "local_domain_tag", "");
        assertTrue(saved, saved.contains("mirror-stub.example"));

        List<String> www = BaseService.getUrlList("https://www.sdkvendor.example:8443/api/h5/sdk.php");
        assertEquals(2, www.size());
        assertTrue(www.get(0), www.get(0).matches("https://www-\\d+\\.mirror-stub\\.example"));
        assertTrue(BaseService.getUrlList("https://log.sdkvendor.example/sdk/heart").get(0).startsWith("https://userlg-"));
        assertEquals(Collections.emptyList(), BaseService.getUrlList("https://payapi.sdkvendor.example/x"));
        assertEquals(Collections.emptyList(), BaseService.getUrlList("not a url"));
    }

    @Test
    public void backupDomainErrorIsReportedAndBuiltInListKept() throws Exception {
        server.failNext(500);
        assertEquals(Integer.valueOf(500), refreshBackupDomain(Robolectric.buildActivity(Activity.class).setup().get()));
        assertEquals(Arrays.asList("https://ali-pay.mirror-one.example", "https://pay.mirror-three.example",
                "https://ali-pay.sdkvendor.example"), BaseService.getUrlList("https://pay.sdkvendor.example/pay"));
    }
}
