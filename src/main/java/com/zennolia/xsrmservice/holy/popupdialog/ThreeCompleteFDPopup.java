/*
 * Popup showing a caller-supplied tip with two actions: the again button reports index 0 and the
 * report button index 1 to OnCompleteListener, and each then calls a() on the popup.
 * setContentBackground lets the caller restyle the content area after construction.
 */
package com.zennolia.xsrmservice.holy.popupdialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;

public class ThreeCompleteFDPopup extends BasePopupWindow {

    TextView tipText,againText,toReportText;
    RelativeLayout conLayout;

    public ThreeCompleteFDPopup(Context context, String tip, OnCompleteListener listener){
        super(context);
        Activity activity=(Activity)context;
        tipText=(TextView) b(R.id.tip);
        againText=(TextView) b(R.id.again);
        conLayout=(RelativeLayout) b(R.id.rl_con);
        toReportText=(TextView) b(R.id.to_report);
        tipText.setText(tip);

        againText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onComplete(0);
                ThreeCompleteFDPopup.this.a();
            }
        });
        toReportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onComplete(1);
                ThreeCompleteFDPopup.this.a();
            }
        });
    }

    public void setContentBackground(Drawable drawable){
        // Works any time after construction, since conLayout is looked up in the constructor.
        conLayout.setBackground(drawable);
    }

    @Override
    public View h() {
        return a(R.layout.three_complete_layout);
    }
    public interface OnCompleteListener{
        /**
         * index is 0 for the again button and 1 for the report button; no other values are sent.
         */
        void onComplete(int index);
    }
}
