/*
 * Shows a completion popup whose top image is chosen by a rank of 1, 2 or 3, with a caption and
 * two buttons. The constructor finds the views, fills them and sets this object as the click
 * handler for both buttons. onClick reports the button that was pressed to the listener as mode 0
 * or 1, and then calls a().
 */
package com.zennolia.xsrmservice.holy.popupdialog.homework;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;

public class HomeworkCompletePopup extends BasePopupWindow implements View.OnClickListener {

    /**
     * Must be non-null, because onClick calls it on every left or right tap without a check.
     */
    CompleteChoiceListener listener;
    ImageView topImage;
    TextView tipText;
    TextView leftButton;
    TextView rightButton;

    public interface CompleteChoiceListener{
        void onChoice(int mode);
    }

    public HomeworkCompletePopup(Context context,int rank,String con,String rightButtonText,CompleteChoiceListener completeChoiceListener){
        super(context);
        this.listener=completeChoiceListener;
        topImage = (ImageView)b(R.id.img_top);
        tipText= (TextView)b(R.id.tip);
        leftButton = (TextView)b(R.id.left);
        rightButton = (TextView)b(R.id.right);
        rightButton.setText(rightButtonText);
        // Only ranks 1, 2 and 3 set the image and caption. Any other rank, such as 0, leaves both
        // as the layout defines them, so con is never shown.
        switch (rank){
            case 1:
                topImage.setImageResource(R.mipmap.sdk_pc_yi);
                tipText.setText(con);
                break;
            case 2:
                topImage.setImageResource(R.mipmap.sdk_pc_er);
                tipText.setText(con);
                break;
            case 3:
                topImage.setImageResource(R.mipmap.sdk_pc_san);
                tipText.setText(con);
                break;
        }
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * 返回一个用于展示PopupWindow的View,会被设置给PopupWindow
     */
    @Override
    public View h() {
        return a(R.layout.homework_complete_popup);
    }

    @Override
    public void onClick(View view) {
        // The left button maps to mode 0 and the right button to mode 1. The listener runs before
        // a() is called.
        if(view.getId()==R.id.left){
            listener.onChoice(0);
        }else if(view.getId()==R.id.right){
            listener.onChoice(1);
        }
        a();
    }
}
