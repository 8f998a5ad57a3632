/*
 * Popup showing caller text with two exits, each reporting through IndexCallback and then calling
 * a(): the sure button sends 1 and the close icon sends 0.
 */
package com.zennolia.xsrmservice.holy.popupdialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;
import com.zennolia.xsrmservice.v0.listeners.IndexCallback;

public class TipDialogClosePopup extends BasePopupWindow {

    TextView sureText;

    public TipDialogClosePopup(Context context, String content, IndexCallback callback){
        super(context);
        TextView tvContent = (TextView) b(R.id.tv_content);
        ImageView imgClose = (ImageView) b(R.id.close);
        sureText=(TextView) b(R.id.sure);
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 tells the caller the confirm button was used, as opposed to the close icon,
                // which sends 0.
                callback.onIndex(1);
                TipDialogClosePopup.this.a();
            }
        });
        // The content is set once here; the popup keeps no reference to this text view, so it
        // cannot be changed later.
        tvContent.setText(content);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onIndex(0);
                TipDialogClosePopup.this.a();
            }
        });
    }

    @Override
    public View h() {
        return a(R.layout.tip_dialog_close_popup);
    }
}
