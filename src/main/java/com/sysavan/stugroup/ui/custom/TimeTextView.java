/*
 * A text view that shows the current time in the HHMM pattern from DateUtils and refreshes it once
 * a minute through an RxJava interval delivered on the main thread. The subscription starts in the
 * constructor, is disposed when the view leaves the window, and is restarted when the view is
 * attached again.
 */
package com.sysavan.stugroup.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sysavan.stugroup.util.date.DateTypeEnum;
import com.sysavan.stugroup.util.date.DateUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 显示时间
 */

public class TimeTextView extends TextView {

    private Disposable mDisposable;

    public TimeTextView(Context context) {
        this(context,null);
    }

    public TimeTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        setText(getCurrentTime());
        // With an initial delay of 0 the first tick fires at once, and later ticks come one minute
        // apart counted from the subscription, not from the clock's change of minute.
        mDisposable = Observable.interval(0, 1, TimeUnit.MINUTES)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        String currentTime = getCurrentTime();
                        setText(currentTime);
                    }
                });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On the first attach the subscription from the constructor is still live, so this only
        // restarts ticking after a detach has disposed it.
        if (mDisposable == null || mDisposable.isDisposed()) {
            initView();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        super.onDetachedFromWindow();
    }

    private synchronized String getCurrentTime(){
        String today = DateUtils.getTodayDateString(DateTypeEnum.HHMM);
        return today;
    }
}
