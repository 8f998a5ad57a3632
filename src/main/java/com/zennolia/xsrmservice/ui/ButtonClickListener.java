/*
 * Click handler that makes the ControlBar passed to its constructor open its mode popup, whatever
 * view was clicked; it keeps no other state.
 */
package com.zennolia.xsrmservice.ui;

import android.view.View;
import android.widget.ImageView;

class ButtonClickListener implements View.OnClickListener {
    final ControlBar controller;

    ButtonClickListener(ControlBar controllerView) {
        this.controller = controllerView;
    }

    @Override
    public void onClick(View v) {
        ControlBar controlBar = this.controller;
        ImageView imageView = controlBar.teacherIcon;

        this.controller.showModePopup();
    }
}
