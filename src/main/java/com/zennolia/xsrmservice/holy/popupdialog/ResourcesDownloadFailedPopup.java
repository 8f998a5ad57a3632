/*
 * Popup showing a title and a message. The constructor fetches the title, message, sure and
 * background views from the inflated layout. setTitle and setMessage fill in the text. The sure
 * view and the background layout are handed to the caller through getters, so the caller can
 * attach its own handling.
 */
package com.zennolia.xsrmservice.holy.popupdialog;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;

public class ResourcesDownloadFailedPopup extends BasePopupWindow {

    TextView titleView;
    TextView messageView;
    TextView sureView;
    RelativeLayout backgroundLayout;
    int state;


    public ResourcesDownloadFailedPopup(Context context){
        super(context);

        state = state;

        titleView = (TextView) b(R.id.title);
        messageView = (TextView) b(R.id.message);

        sureView = (TextView) b(R.id.sure);
        backgroundLayout = (RelativeLayout) b(R.id.dialog_bg);
    }
    /**
     * The text replaces whatever the layout held; messageView is set only in the constructor.
     */
    public void setMessage(String message){
        messageView.setText(message);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    @Override
    public View h(){
        return a(R.layout.resource_file_download_failed_layout);
    }

    public RelativeLayout getBackgroundLayout() {
        return backgroundLayout;
    }

    /**
     * No listener is attached to sureView here; a caller that wants taps handled adds one through
     * this getter.
     */
    public TextView getSureView(){
        return sureView;
    }

}
