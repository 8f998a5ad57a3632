/*
 * Shows the node_explan_popup_layout layout, returned from h() via a(), and hooks the close image
 * so that tapping it calls the inherited a(). It keeps no other state.
 */
package com.zennolia.xsrmservice.holy.popupdialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;

public class NodeExplanationPopup extends BasePopupWindow {
  ImageView closeView;

  @Override
  public View h() {
    return a(R.layout.node_explan_popup_layout);
  }

  public NodeExplanationPopup(Context context) {
    super(context);

    closeView = (ImageView) b(R.id.close);

    closeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          a();
      }
    });

  }
}
