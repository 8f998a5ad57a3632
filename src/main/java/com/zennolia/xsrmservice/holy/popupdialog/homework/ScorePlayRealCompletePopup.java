/*
 * Shows the same rank-based completion layout as a two-button choice, and adds setters that
 * restyle the buttons and the rl_con container after construction. The constructor finds and fills
 * the views and sets this object as the click handler for both buttons. onClick calls a() first
 * and only then passes mode 0 for left or 1 for right to the listener.
 */
package com.zennolia.xsrmservice.holy.popupdialog.homework;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;

public class ScorePlayRealCompletePopup extends BasePopupWindow implements View.OnClickListener {

    RealCompleteChoiceListener listener;
    ImageView topImage;
    TextView tipText;
    TextView leftButton;
    TextView rightButton;
    /**
     * Found by the id rl_con in the view built from homework_complete_popup.
     * setContainerBackground changes its background.
     */
    RelativeLayout contentLayout;

    public interface RealCompleteChoiceListener{
        void onChoice(int mode);
    }

    public ScorePlayRealCompletePopup(Context context, int rank, String con, String rightButtonText, RealCompleteChoiceListener completeChoiceListener){
        super(context);
        this.listener=completeChoiceListener;
        topImage = (ImageView)b(R.id.img_top);
        tipText= (TextView)b(R.id.tip);
        leftButton = (TextView)b(R.id.left);
        rightButton = (TextView)b(R.id.right);
        rightButton.setText(rightButtonText);
        contentLayout = (RelativeLayout)b(R.id.rl_con);
        // Ranks other than 1, 2 or 3 skip this switch, so the image and caption stay as the layout
        // sets them and con is ignored.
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
     * Replaces the left button's text, which the constructor leaves as the layout sets it. The
     * right button's text is set only at construction.
     */
    public void setLeftText(String text){
        leftButton.setText(text);
    }

    public void setContainerBackground(int resId){
        contentLayout.setBackgroundResource(resId);
    }

    /**
     * 返回一个用于展示PopupWindow的View,会被设置给PopupWindow
     */
    @Override
    public View h() {
        return a(R.layout.homework_complete_popup);
    }

    public void setLeftBackground(int resId){
        leftButton.setBackgroundResource(resId);
    }

    public void setLeftTextColor(int color){
        leftButton.setTextColor(color);
    }

    public void setRightBackground(int resId){
        rightButton.setBackgroundResource(resId);
    }

    @Override
    public void onClick(View view) {
        // Here a() runs before the listener is told. With a null listener, the exception comes
        // only after that call.
        a();
        if(view.getId()==R.id.left){
            listener.onChoice(0);
        }else if(view.getId()==R.id.right){
            listener.onChoice(1);
        }
    }
}
