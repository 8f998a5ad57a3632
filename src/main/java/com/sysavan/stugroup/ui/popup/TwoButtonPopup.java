/*
 * A message popup with a title, a content text and two buttons. A click on the left or right
 * button passes index 0 or 1, with an empty string, to the callback and then dismisses the popup;
 * the setters change the texts after construction.
 */
package com.sysavan.stugroup.ui.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sysavan.stugroup.R;
import com.sysavan.stugroup.ui.impl.PopupCallBack;

import razerdp.basepopup.BasePopupWindow;

/**
 * 提示消息
 */

public class TwoButtonPopup extends BasePopupWindow {
    TextView tit;
    TextView cont;
    TextView btn_left;
    TextView btn_right;
    PopupCallBack call;
    public TwoButtonPopup(Context context, PopupCallBack call){
        super(context);
        this.call =call;
        tit = findViewById(R.id.tv_title);
        cont = findViewById(R.id.cont);
        btn_left = findViewById(R.id.btn_left);
        btn_right = findViewById(R.id.btn_right);
        // The callback is invoked before dismiss, so it runs while the popup is still showing, and
        // it must not be null or the click throws.
        btn_left.setOnClickListener((v)->{
            call.btnCall(0,"");
            dismiss();
        });
        btn_right.setOnClickListener((v)->{
            call.btnCall(1,"");
            dismiss();
        });
    }

    public void setTitle(String title){
        // A null title keeps the layout's own title text; the other setters pass their value
        // through unchecked.
        if(title!=null){
            tit.setText(title);
        }
    }

    public void setContent(String content){
        cont.setText(content);
    }

    public void setBtnLeft(String btnLeft){
        btn_left.setText(btnLeft);
    }

    public void setBtnRight(String btnRight){
        btn_right.setText(btnRight);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.all_tip_popup);
    }
}
