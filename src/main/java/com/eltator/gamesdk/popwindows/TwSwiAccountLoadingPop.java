/*
 * A popup shown near the top of an activity while a login runs. It greets the saved account name
 * and offers a switch-account button. showPop starts a Timer that ticks every second and posts to
 * a Handler. The Handler counts duration down, and once the count goes below zero it stops the
 * timer, dismisses the popup and calls timeOutLogin. A button click instead stops the timer, calls
 * swiAccount and dismisses. The callback must be set before showPop, or neither outcome is
 * reported.
 */
package com.eltator.gamesdk.popwindows;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltator.gamesdk.dialog.callback.TwSwiAccountCallBack;
import com.eltator.gamesdk.utils.DisplayUtil;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TwSwiAccountLoadingPop extends PopupWindow implements View.OnClickListener{

    private View mFloatLayout;
    private Activity context;
    private Button eltator_btn_swi_account;
    private TextView eltator_tv_loading_text;
    private TwSwiAccountCallBack twSwiAccountCallBack;
    private String name = "";

    private long duration = 2000;
    private boolean isShowing = true;
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * A Handler built without a Looper binds to the thread that constructs the popup, so dismiss
     * and the callbacks run there and not on the Timer thread.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Trace: ticks at 0, 1000 and 2000 ms take duration from 2000 to 1000, 0 and -1000, so
            // the timeout fires on the third tick, about two seconds after showing.
            duration = duration - 1000;
            Log.i("startTimer", "startTimer"+duration);
            if (duration < 0) {
                stopTimer();
                // This is the isShowing field, which starts true and is never changed in this
                // class, not PopupWindow.isShowing().
                if (context != null && isShowing) {
                    dismiss();
                }
                if (twSwiAccountCallBack != null) {
                    twSwiAccountCallBack.timeOutLogin();
                }
            }
        }
    };

    public TwSwiAccountLoadingPop(Activity context){

        super(context);
        this.context = context;

        initView();
    }

    public void startTimer() {
        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        };
        // No initial delay, so the first tick arrives at once, then one tick per 1000 ms.
        mTimer.schedule(mTask,0, 1000);
    }

    private void initView() {

        mFloatLayout = LayoutInflater.from(context).inflate(TwUtils.addRInfo("layout","eltator_dialog_swiaccountloading"),null,false);

        name = TwUtils.getStringKeyForValue(context,"eltator_account");

        eltator_btn_swi_account = mFloatLayout.findViewById(TwUtils.addRInfo("id","eltator_btn_swi_account"));
        eltator_btn_swi_account.setVisibility(View.VISIBLE);
        eltator_btn_swi_account.setOnClickListener(this);

        eltator_tv_loading_text = mFloatLayout.findViewById(TwUtils.addRInfo("id","eltator_tv_loading_text"));
        eltator_tv_loading_text.setText("亲爱的"+name+"，登陆中");

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置dialog的显示view
        setContentView(mFloatLayout);
    }

    /**停止定时器*/
    private void stopTimer() {
        try {
            if (mTask != null) {
                mTask.cancel();
                mTask = null;
            }
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("eltator","stopTimer:"+e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        stopTimer();
        if(twSwiAccountCallBack != null){
            twSwiAccountCallBack.swiAccount();
        }
        dismiss();
    }

    public void setTwSwiAccountCallBack(TwSwiAccountCallBack twSwiAccountCallBack) {
        this.twSwiAccountCallBack = twSwiAccountCallBack;
    }

    public void showPop(){
        // Checking PopupWindow.isShowing() keeps a second timer from starting for a popup already
        // on screen. A finishing or destroyed activity cannot host the window.
        if(isShowing() || context == null || context.isFinishing() || context.isDestroyed()){
            return;
        }

        showAtLocation(mFloatLayout, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DisplayUtil.dip2px(context,10));
        startTimer();
    }

}
