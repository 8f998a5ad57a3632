/*
 * Popup that only supplies a layout: h() returns a(R.layout.pop_note_learning_progress), and the
 * protected no-argument constructor passes null, 0 and 0 to the base constructor.
 */
package com.zennolia.xsrmservice.holy.popupdialog;

import android.view.View;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;

public class NoteLearningProgressPopup extends BasePopupWindow {

  @Override
  public View h() {
    return a(R.layout.pop_note_learning_progress);
  }

  protected NoteLearningProgressPopup() {
    super((Object) null, 0, 0);
  }
}
