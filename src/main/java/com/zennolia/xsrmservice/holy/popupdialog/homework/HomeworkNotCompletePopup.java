/*
 * Shows a message popup whose confirm button counts down from 5 seconds and closes the popup when
 * the count reaches zero. A Timer thread ticks once a second and hands each tick to the UI thread,
 * where the shared countdown and the button label change. Tapping the button stops the timer first
 * and then calls a().
 */
package com.zennolia.xsrmservice.holy.popupdialog.homework;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;

import java.util.Timer;
import java.util.TimerTask;

public class HomeworkNotCompletePopup extends BasePopupWindow {

    TextView contentText;
    TextView confirmButton;
    /**
     * Holds the seconds left. It changes only on the UI thread, inside the posted runnable.
     */
    protected int countdown = 5;
    protected Timer countdownTimer;

    public HomeworkNotCompletePopup(Context context,String content){
        super(context);
        // The context must be an Activity, because ticks are posted with runOnUiThread. Any other
        // Context makes this cast throw ClassCastException.
        final Activity activity = (Activity) context;
        contentText= (TextView) b(R.id.con);
        confirmButton= (TextView) b(R.id.sure);
        contentText.setText(content);
        confirmButton.setText("确认"+"("+countdown+"s)");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels the timer so no further ticks are scheduled once the user has confirmed.
                if(countdownTimer!=null){
                    countdownTimer.cancel();
                    countdownTimer=null;
                }
                a();
            }
        });
        //5s自动确认功能
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(activity!=null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Worked example: the ticks at 1s to 4s show 4s down to 1s. The fifth
                            // tick brings the count to 0, cancels the timer and calls a() instead
                            // of updating the label.
                            countdown--;
                            if(countdown==0){
                                if(countdownTimer!=null){
                                    countdownTimer.cancel();
                                    countdownTimer=null;
                                }
                                a();
                            }else {
                                confirmButton.setText("确认"+"("+countdown+"s)");
                            }
                        }
                    });
                }
            }
        },1000,1000);
    }

    /**
     * 返回一个用于展示PopupWindow的View,会被设置给PopupWindow
     */
    @Override
    public View h() {
        return a(R.layout.tip_dialog_popup);
    }
}
