/*
 * Popup that keeps the Context it was built with, so that showAnalysisGif can later build a
 * resource URI from the package name and load a GIF into the img_load GifImageView.
 */
package com.zennolia.xsrmservice.holy.popupdialog;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;

import pl.droidsonroids.gif.GifImageView;

public class ResultAnalysisPopup extends BasePopupWindow {
    private Context context;

    public ResultAnalysisPopup(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View h() {
        return a(R.layout.result_analysis_poup);
    }

    public void showAnalysisGif() {
        ((GifImageView) b(R.id.img_load)).setImageURI(Uri.parse("android.resource://" + this.context.getPackageName().toString() + "/mipmap/" + R.mipmap.gif_analysis_result_zj));
    }
}
