package com.eltator.gamesdk.dialog.callback;

/** Handed in by the game to the "logging in" pop-up. */
public interface TwSwiAccountCallBack {

    /** The player asked to switch account. */
    void swiAccount();

    /** The pop-up timed out without a switch: go on logging in. */
    void timeOutLogin();
}
