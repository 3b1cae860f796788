/*
 * Checks the SDK's work that needs no server, under Robolectric. It covers the request-role token,
 * the saved-account list and its shared file, and the "logging in" pop-up with its button and
 * timeout. It also checks the typed preference store. Each test starts from setUp's globals and
 * without the shared account file, and most go through LoginInfoUtils, whose saved list,
 * last-login preferences and file interact as the assertions spell out.
 */
package com.eltator.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.dialog.callback.TwSwiAccountCallBack;
import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.popwindows.TwSwiAccountLoadingPop;
import com.eltator.gamesdk.statistics.entity.Constants;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/** What the SDK does on the phone alone: tokens, the pop-up, saved accounts and preferences. */
@RunWith(RobolectricTestRunner.class)
public class OnDeviceTest {

    private Application app;

    /**
     * The SDK reads its context and app key from static fields, so these are set before each test.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TwBaseInfo.gContext = app;
        TwBaseInfo.gAppKey = "appkey";
        TWSDK.getInstance().application = app;
        // Deleting the shared account file keeps accounts saved by an earlier test out of this
        // one.
        new File(Constants.ACCOUNT_FILE_PATH).delete();
    }

    /**
     * Flattens accounts to "name:password" so whole lists compare with List.of; a listed account
     * without a password gives "name:".
     */
    private static List<String> names(List<LoginInfo> list) {
        List<String> names = new ArrayList<>();
        for (LoginInfo info : list) {
            names.add(info.getU() + ":" + info.getP());
        }
        return names;
    }

    @Test
    public void requestRoleTokenIsStoredAndReadBack() {
        // Each setRequestRole makes a fresh token of 32 lowercase hex characters, the shape of an
        // MD5 digest, so two calls in a row must differ.
        TwBaseInfo.setRequestRole(app);
        String first = TwBaseInfo.getRequestRole();
        assertTrue(first, first.matches("[0-9a-f]{32}"));
        TwBaseInfo.setRequestRole(app);
        assertNotEquals(first, TwBaseInfo.getRequestRole());
    }

    @Test
    public void savedAccountsAreListedWithTheLastOneLast() throws Exception {
        // The flag decides whether the password is kept: bob, added with false, comes back with an
        // empty password. Saving alice again moves her to the end and replaces pw1 with pw3.
        LoginInfoUtils.addLoginInfoToSDCard(app, "alice", "pw1", true);
        LoginInfoUtils.addLoginInfoToSDCard(app, "bob", "pw2", false);
        LoginInfoUtils.addLoginInfoToSDCard(app, "alice", "pw3", true);
        List<LoginInfo> list = LoginInfoUtils.getLoginInfoFormSDCard(app);
        assertEquals(List.of("bob:", "alice:pw3"), names(list));

        // The last login resolves to the most recently saved account with its password and the
        // flag it was saved with.
        LoginInfo last = LoginInfoUtils.getLastLoginInfo(app, list);
        assertEquals("alice", last.getU());
        assertEquals("pw3", last.getP());
        assertTrue(last.isS());

        // no password reaches shared storage: the public file keeps names only
        String shared = new String(Files.readAllBytes(Paths.get(Constants.ACCOUNT_FILE_PATH)), StandardCharsets.UTF_8);
        // The shared file is a JSON array of one-entry objects, name to "", in list order.
        assertEquals("[{\"bob\":\"\"},{\"alice\":\"\"}]", shared);
        // Every regular file under external storage is scanned, so the password is checked against
        // any file the SDK writes there, not just the account file.
        try (Stream<Path> files = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                assertFalse(file.toString(), new String(Files.readAllBytes(file), StandardCharsets.UTF_8).contains("pw3"));
            }
        }
    }

    @Test
    public void lastLoginIsAddedWhenMissingAndFallsBackToTheListsLast() {
        // other lacks carol, so getLastLoginInfo adds the saved last login to that list as well as
        // returning it.
        LoginInfoUtils.addLoginInfoToSDCard(app, "carol", "pw", true);
        List<LoginInfo> other = new ArrayList<>();
        assertEquals("carol", LoginInfoUtils.getLastLoginInfo(app, other).getU());
        assertEquals(List.of("carol:pw"), names(other));

        // With the preferences cleared, the saved last login is gone, and the list's last entry is
        // used instead.
        SPUtils.clear(app);
        List<LoginInfo> list = LoginInfoUtils.getLoginInfoFormSDCard(app);
        assertEquals("carol", LoginInfoUtils.getLastLoginInfo(app, list).getU());
    }

    @Test
    public void deletingTheCurrentAccountClearsItsSavedLogin() {
        // erin, saved last, is the current account. Deleting her removes her from the list and
        // clears both preferences that held her login.
        LoginInfoUtils.addLoginInfoToSDCard(app, "dave", "pw", true);
        LoginInfoUtils.addLoginInfoToSDCard(app, "erin", "pw", true);
        LoginInfoUtils.delAccountFormSDCard(app, "erin");
        assertEquals(List.of("dave:pw"), names(LoginInfoUtils.getLoginInfoFormSDCard(app)));
        assertEquals("", TwUtils.getStringKeyForValue(app, "eltator_account"));
        assertEquals("", TwUtils.getStringKeyForValue(app, "eltator_password"));
    }

    @Test
    public void publicAccountsAreUsedUnlessTheGameForbidsThem() throws Exception {
        // The file is written directly, as any app could write it, to show that accounts in the
        // shared file are read in with their passwords.
        new File(Constants.ACCOUNT_DIR_PATH).mkdirs();
        try (FileOutputStream out = new FileOutputStream(Constants.ACCOUNT_FILE_PATH)) {
            out.write("[{\"frank\":\"pw\"}]".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(List.of("frank:pw"), names(LoginInfoUtils.getLoginInfoFormSDCard(app)));

        // A boolean meta-data true reaches the SDK as the text "true" and makes the shared
        // accounts ignored, so the list comes back empty.
        Bundle metaData = new Bundle();
        metaData.putBoolean("FORBID_PUBLIC_ACCOUNT", true);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        assertTrue(LoginInfoUtils.getLoginInfoFormSDCard(app).isEmpty());
    }

    /** Shows the pop-up for the saved account; the returned list collects its callbacks. */
    private List<String> showPop(TwSwiAccountLoadingPop[] holder) {
        LoginInfoUtils.addLoginInfoToSDCard(app, "gina", "pw", true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TwSwiAccountLoadingPop pop = new TwSwiAccountLoadingPop(activity);
        List<String> calls = new ArrayList<>();
        pop.setTwSwiAccountCallBack(new TwSwiAccountCallBack() {
            @Override
            public void swiAccount() {
                calls.add("swiAccount");
            }

            @Override
            public void timeOutLogin() {
                calls.add("timeOutLogin");
            }
        });
        pop.showPop();
        assertTrue(pop.isShowing());
        TextView text = pop.getContentView().findViewById(TwUtils.addRInfo("id", "eltator_tv_loading_text"));
        assertEquals("亲爱的gina，登陆中", text.getText().toString());
        holder[0] = pop;
        return calls;
    }

    @Test
    public void popUpButtonSwitchesAccount() {
        TwSwiAccountLoadingPop[] pop = new TwSwiAccountLoadingPop[1];
        List<String> calls = showPop(pop);
        // The button is looked up by name like the text. Clicking it must call swiAccount once,
        // close the pop-up, and not also fire the timeout.
        Button button = pop[0].getContentView().findViewById(TwUtils.addRInfo("id", "eltator_btn_swi_account"));
        assertFalse(button.getText().toString().isEmpty());
        button.performClick();
        assertEquals(List.of("swiAccount"), calls);
        assertFalse(pop[0].isShowing());
    }

    @Test
    public void popUpTimesOutIntoLogin() throws Exception {
        TwSwiAccountLoadingPop[] pop = new TwSwiAccountLoadingPop[1];
        List<String> calls = showPop(pop);
        // Real time is measured while the main looper is drained every 50 ms so that what the
        // pop-up posts there can run. The loop stops at the first callback or after 6 s.
        long start = System.currentTimeMillis();
        while (calls.isEmpty() && System.currentTimeMillis() - start < 6000) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("timeOutLogin"), calls);
        // At least 1900 ms must pass, so the pop-up waits about two seconds before calling
        // timeOutLogin.
        assertTrue(System.currentTimeMillis() - start >= 1900);
        assertFalse(pop[0].isShowing());
    }

    @Test
    public void preferenceStoreKeepsEachType() {
        // Each value comes back with the type it was stored as, e.g. 9L as a Long and not an
        // Integer.
        SPUtils.put(app, "s", "text");
        SPUtils.put(app, "i", 7);
        SPUtils.put(app, "b", true);
        SPUtils.put(app, "f", 1.5f);
        SPUtils.put(app, "l", 9L);
        assertEquals("text", SPUtils.get(app, "s", ""));
        assertEquals(7, SPUtils.get(app, "i", 0));
        assertEquals(true, SPUtils.get(app, "b", false));
        assertEquals(1.5f, SPUtils.get(app, "f", 0f));
        assertEquals(9L, SPUtils.get(app, "l", 0L));
        // The count of five holds only if the store held no other keys when the test began.
        assertEquals(5, SPUtils.getAll(app).size());
        SPUtils.remove(app, "s");
        assertFalse(SPUtils.contains(app, "s"));
        assertTrue(SPUtils.contains(app, "i"));
        SPUtils.clear(app);
        assertTrue(SPUtils.getAll(app).isEmpty());
    }
}
