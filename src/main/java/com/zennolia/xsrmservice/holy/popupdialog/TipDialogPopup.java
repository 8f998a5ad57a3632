/*
 * Single-button confirmation popup: tapping sure calls the listener with 1 and then a() on the
 * popup.
 */
package com.zennolia.xsrmservice.holy.popupdialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;

public class TipDialogPopup extends BasePopupWindow {

    TextView sureText;

    public TipDialogPopup(Context context, OnSureListener listener){
        super(context);
        sureText=(TextView) b(R.id.sure);
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No other control reports to the listener, so every callback comes from this
                // button.
                listener.onSure(1);
                TipDialogPopup.this.a();
            }
        });
    }

    @Override
    public View h() {
        return a(R.layout.tip_dialog_popup);
    }

    public interface OnSureListener{
        /**
         * Only 1 is ever passed from this popup.
         */
        void onSure(int index);
    }
}
