/*
 * An image view that follows the finger as it is dragged and reports a short, nearly still touch
 * as a click to the registered callback. The down event stores the start point and time, each move
 * shifts the view's translation by the raw screen distance since the previous event, and the up
 * event compares the end with the start to decide on the click. Every touch event is consumed.
 */
package com.sysavan.stugroup.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 *图标测试
 */


public class TestCycleImageView extends AppCompatImageView {

    /**
     * downX and downY hold the raw position of the last handled event and are reset on every move,
     * so each move adds only the distance since the previous event.
     */
    private float downX;
    private float downY;
    private float mLastX;
    private float mLastY;
    /**
     * mStartX and mStartY stay fixed from the down event, so the up event can measure the total
     * travel of the gesture.
     */
    private float mStartX;
    private float mStartY;
    private long mDownTime;
    private long mUpTime;
    float mX,mY;
    private Context mContent;
    CallBack callBack;
    public TestCycleImageView(Context context) {
        super(context);
        mContent = context;
    }

    public TestCycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContent = context;
    }

    public void setCallBack(CallBack callBack){
        this.callBack = callBack;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                //获得按下的x,y坐标
                downX = event.getRawX();
                downY = event.getRawY();
                mStartX = event.getRawX();
                mStartY = event.getRawY();
                mDownTime =System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                mX = event.getRawX();
                mY = event.getRawY();
                float translationX= this.getTranslationX();
                float translationY= this.getTranslationY();
                // Raw coordinates are screen based, so the distance does not change as the view
                // itself moves; for example a previous raw x of 100 and a current 112 add 12 to
                // translationX.
                float dx=(event.getRawX() - downX);
                float dy=(event.getRawY() - downY);
                //更新本身对应x,y值
                translationX=(translationX+dx);
                translationY=(translationY+dy);
                this.setTranslationX(translationX);
                this.setTranslationY(translationY);
                //按下的坐标变为此时的x,y.下次可以继续用
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                downX = event.getRawX();
                downY = event.getRawY();
                mLastX = event.getRawX();
                mLastY = event.getRawY();
                mUpTime = System.currentTimeMillis();
                // 短时间内且移动距离很小时视为单击
                if(mUpTime -mDownTime <500 && Math.abs(mStartX - mLastX) < 20 && Math.abs(mStartY - mLastY) <20){
                    if(callBack!=null){
                        callBack.click();
                    }
                }
                break;
        }
        // Returning true for the down event is what makes the view receive the following move and
        // up events of the same gesture.
        return true;
    }

    public interface CallBack {
        void click();
    }
}
