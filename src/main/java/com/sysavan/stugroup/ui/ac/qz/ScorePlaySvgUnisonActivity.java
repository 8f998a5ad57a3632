/*
 * Hosts the SDK's full-piece score-play SVG unison view in a full-screen activity, building it
 * inside the layout's RelativeLayout from the book and piece ids in the "practice_info" extra.
 * Lifecycle and configuration callbacks are forwarded to the view whenever it exists. Time-left
 * callbacks from the SDK are parsed on the main thread, and a command whose tp is 3 sets the back
 * tag and finishes. Back presses and finish both report result code 201 with that tag to the
 * caller.
 */
package com.sysavan.stugroup.ui.ac.qz;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.LogUtils;
import com.sysavan.stugroup.R;
import com.sysavan.stugroup.data.bean.TitleTimeCmd;
import com.sysavan.stugroup.data.sdk.LessonPracticeInfo;
import com.sysavan.stugroup.data.sdk.XSServiceEnums;
import com.sysavan.stugroup.util.UI_Utility;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zennolia.xsrmservice.UnisonStudentDelegate;
import com.zennolia.xsrmservice.XSPracticeStatus;
import com.zennolia.xsrmservice.XSRMPracticeResult;
import com.zennolia.xsrmservice.XSRMPracticeResultDelegate;
import com.zennolia.xsrmservice.XSRMPracticeViewInterface;
import com.zennolia.xsrmservice.XSRMService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class ScorePlaySvgUnisonActivity extends Activity implements XSRMPracticeResultDelegate, UnisonStudentDelegate {
    //SVG 打开（整曲）
    XSRMPracticeViewInterface xsrmPracticeView; //评测对象
    LessonPracticeInfo currentPractice = null;
    RelativeLayout topLayout; //sdk的承载layout

    /**
     * Starts at 0 and becomes 1 only when a tp 3 command arrives; the caller reads it as
     * "intent_back_tag".
     */
    private int backTag =0;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (xsrmPracticeView != null) {
            xsrmPracticeView.onConfigurationChanged(newConfig);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UI_Utility.setFullScreen(this,false);
        XSRMService.setUnisonStudentDelegate(this);
        setContentView(R.layout.to_sdk_layout);
        // The launching intent must carry a "practice_info" extra, because creatXsView reads its
        // book_id and piece_id.
        currentPractice = getIntent().getExtras().getParcelable("practice_info");
        topLayout = findViewById(R.id.rl_sdk);
        // Must follow setContentView and the extra lookup, since the view is built into topLayout
        // from those ids; the result delegate can only be set once the view exists.
        creatXsView();
        xsrmPracticeView.setResultDelegate(this);
    }
    protected void creatXsView() {
        //创建曲谱SVG视图
        xsrmPracticeView = XSRMService.createScorePlaySvgUnisonView(ScorePlaySvgUnisonActivity.this, topLayout, currentPractice.book_id, currentPractice.piece_id, 0);
    }
    @Override
    public void onPause()
    {
        super.onPause();
        if (xsrmPracticeView != null) {
            xsrmPracticeView.onPause();
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        if (xsrmPracticeView != null) {
            xsrmPracticeView.onResume();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is stored before the SDK view handles the press, so the caller gets the
        // current tag even if the view closes the screen itself.
        setResultBack();
        if (xsrmPracticeView != null) {
            xsrmPracticeView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public void finish() {
        // Setting the result here covers the tp 3 path too, so finish from setCallTimeLeft reports
        // a tag of 1.
        setResultBack();
        super.finish();
    }

    @Override
    public void onDestroy()
    {
        if (xsrmPracticeView != null) {
            xsrmPracticeView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPracticeResult(XSRMPracticeResult result) {
    }

    @Override
    public void onPracticeStatus(XSPracticeStatus status) {

    }

    @Override
    public boolean onPracticeAction(int action) {
        // The action int is compared with the enum ordinal, and true is returned for every action.
        if (action == XSServiceEnums.XSPracticeAction.XS_ACT_UPGRAGEAPP.ordinal()) {
            //用户选择了升级软件
            Log.e("SDKDemo", "用户选择了升级软件");
        }
        return true;
    }

    @Override
    public void setCallTimeLeft(String timeLeft) {
        // Logs whether the callback arrived on the main thread.
        LogUtils.e("回调。。ScorePlaySvgUnisonActivity  = " + (Thread.currentThread() == Looper.getMainLooper().getThread()) + " time left = " + timeLeft + "  ");
        // Parsing and finish run on the main thread; e.g. xs_book_info{"tp":3} has the marker
        // stripped to {"tp":3}, parses to tp 3, sets the tag to 1 and finishes with result 201.
        Observable.just(timeLeft).observeOn(AndroidSchedulers.mainThread()).subscribe(it -> {
            String replace = it.replace("xs_book_info", "");
            Gson gson = new GsonBuilder().create();
            TitleTimeCmd titleTimeCmd = gson.fromJson(replace, TitleTimeCmd.class);
            if(titleTimeCmd.tp  == 3){
                backTag  = 1;
                finish();
            }
        });
    }
    private void setResultBack() {
        Intent intent = getIntent();
        intent.putExtra("intent_back_tag", backTag);
        // The launching intent is reused as the result, with the tag added to it.
        setResult(201, intent);
    }
}
