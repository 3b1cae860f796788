/*
 * Lazily created singleton that holds the game's Application, plus a getter for the logged-in
 * user's login reply. That reply is read from TwBaseInfo.gTwLoginReturn, so getUser is null until
 * a login has been stored there.
 */
package com.eltator.game.sdk;

import android.app.Application;

import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.status.TwBaseInfo;

/**
 * The SDK's entry point. The game sets {@link #application} when it starts.
 */
public class TWSDK {

    private static TWSDK mInstance;

    public Application application;

    /**
     * Synchronized so that two threads calling first at once cannot create two instances.
     */
    public static synchronized TWSDK getInstance() {
        if (mInstance == null) {
            mInstance = new TWSDK();
        }
        return mInstance;
    }

    /**
     * The logged-in user: the login's reply, kept in TwBaseInfo.gTwLoginReturn.
     */
    public LoginReturn getUser() {
        return TwBaseInfo.gTwLoginReturn;
    }
}
