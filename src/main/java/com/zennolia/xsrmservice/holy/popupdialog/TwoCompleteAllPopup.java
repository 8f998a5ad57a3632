/*
 * Popup showing a caller-supplied tip and a single action button whose label is also supplied;
 * tapping it reports 1 to OnUpListener and then calls a(). Two setters let the caller restyle the
 * content area and the button after construction.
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

public class TwoCompleteAllPopup extends BasePopupWindow {

    TextView tipText,toUpText;
    RelativeLayout conLayout;

    public TwoCompleteAllPopup(Context context, String tip, String upText, OnUpListener listener){
        super(context);
        Activity activity=(Activity)context;
        tipText=(TextView) b(R.id.tip);
        toUpText=(TextView) b(R.id.to_up);
        conLayout=(RelativeLayout) b(R.id.rl_con);
        // Both texts are set once in the constructor; no method here changes them later.
        toUpText.setText(upText);
        tipText.setText(tip);
        toUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUp(1);
                TwoCompleteAllPopup.this.a();
            }
        });
    }

    public void setContentBackground(Drawable drawable){
        conLayout.setBackground(drawable);
    }

    public void setToUpBackground(Drawable drawable){
        toUpText.setBackground(drawable);
    }

    @Override
    public View h() {
        return a(R.layout.two_complete_all_layout);
    }
    public interface OnUpListener{
        /**
         * Always receives 1 from this popup, since the button is the only caller.
         */
        void onUp(int index);
    }
}
