/*
 * Plays through the SDK the way a game would and prints each result. It first fills the static
 * fields of TwBaseInfo, TWSDK's application and the manifest meta-data, since the SDK reads its
 * ids and context from there. Then it refreshes the backup domains, fast-registers an account,
 * logs in, saves the account, and shows and dismisses the "logging in" pop-up. Last, it submits a
 * real-name check and runs the update check. The refresh is the only asynchronous step, so a latch
 * holds the later blocking calls until it has answered.
 */
package gameexample;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.TextView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.callback.BackupDomainCallBack;
import com.eltator.gamesdk.net.model.BackupDomainUrlBean;
import com.eltator.gamesdk.net.model.FastRegResult;
import com.eltator.gamesdk.net.model.TwNewAppVersionInfo;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.net.service.SystemService;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.popwindows.TwSwiAccountLoadingPop;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.TwUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import vendorstub.VendorServer;

/**
 * A game using the SDK, run under Robolectric against the stand-in vendor server:
 * {@code mvn test -Pexample}.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() throws Exception {
        // The game's part: its context, ids and manifest meta-data, and the stand-in server.
        VendorServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // TwUtils.addRInfo and other SDK code read the context from this static field, so it has
        // to be set before the pop-up or any resource lookup below.
        TwBaseInfo.gContext = app;
        TwBaseInfo.gAppId = "1001";
        TwBaseInfo.gAppKey = "example-app-key";
        TwBaseInfo.gChannelId = "1";
        TWSDK.getInstance().application = app;
        Bundle metaData = new Bundle();
        metaData.putString("SITE_ID", "3");
        metaData.putString("AGENT_ID", "55");
        // Robolectric's shadow package manager puts the meta-data on the app's ApplicationInfo,
        // where CommonFunctionUtils.getMetaData reads it with GET_META_DATA. getSiteId then
        // answers "3" and getAgentId answers "55".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        // setup() takes the activity through create, start and resume, so it can host the pop-up
        // window shown further down.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SystemService sdk = SystemService.getInstance();

        // The refresh answers on a background thread, and either callback counts the latch down
        // once. The await gives up after ten seconds without failing, so the calls below run
        // whether or not an answer came.
        CountDownLatch refreshed = new CountDownLatch(1);
        BaseService.initBackupDomain(activity, new BackupDomainCallBack() {
            @Override
            public void initBackupDomainSucc(BackupDomainUrlBean bean) {
                System.out.println("backup domains refreshed, www mirrors: " + bean.getLists().getWww());
                refreshed.countDown();
            }

            @Override
            public void initBackupDomainError(int code, String msg) {
                System.out.println("backup domain refresh failed: " + code + " " + msg);
                refreshed.countDown();
            }
        });
        refreshed.await(10, TimeUnit.SECONDS);

        HashMap<String, String> baseInfo = new HashMap<>();
        baseInfo.put("appid", TwBaseInfo.gAppId);
        baseInfo.put("agent_id", "55");
        // The map carries the app id and an agent id matching the manifest's AGENT_ID. The reply
        // gives the new account's name and password, which the save step below reuses.
        FastRegResult account = sdk.getRandomAccount(baseInfo);
        System.out.println("fast registration: account " + account.getUname() + ", password " + account.getPwd());

        // Keeping the login reply in TwBaseInfo.gTwLoginReturn is what TWSDK.getUser returns, and
        // the real-name call below sends that login's session id.
        TwBaseInfo.gTwLoginReturn = sdk.getSendMsgResult();
        System.out.println("login result: " + TwBaseInfo.gTwLoginReturn);

        // With true, the saved entry keeps its password. With false, it is listed with an empty
        // one, as OnDeviceTest shows.
        LoginInfoUtils.addLoginInfoToSDCard(activity, account.getUname(), account.getPwd(), true);
        System.out.println("saved accounts: " + LoginInfoUtils.getLoginInfoFormSDCard(activity));

        TwSwiAccountLoadingPop pop = new TwSwiAccountLoadingPop(activity);
        pop.showPop();
        // The view id is found by name in the game's package through TwBaseInfo.gContext;
        // getIdentifier answers 0 when no such id exists.
        TextView text = pop.getContentView().findViewById(TwUtils.addRInfo("id", "eltator_tv_loading_text"));
        System.out.println("pop-up showing: " + pop.isShowing() + ", text: " + text.getText());
        pop.dismiss();

        System.out.println("real-name submission: " + sdk.fcm(TwBaseInfo.gAppId, "张三", "110101199003070000"));

        // The update check also builds the RSA private key from the reply into
        // TwApplicationContext. Only the key's length is printed.
        TwNewAppVersionInfo update = sdk.checkAppUpdate(TwBaseInfo.gAppId, TwBaseInfo.gVersion, "55");
        System.out.println("update check: ret " + update.getRet() + ", private key of "
                + update.getKey().length() + " Base64 characters built");
    }
}
