// Stands in for razerdp BasePopup 2.x (razerdp.basepopup.BasePopupWindow): the served 3.x has no
// onCreateContentView(). The app's popups run on the SDK's own popup base under this name.
package razerdp.basepopup;

import android.content.Context;
import android.view.View;

public abstract class BasePopupWindow extends com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow {

    public abstract static class OnDismissListener
            extends com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow.OnDismissListener {
    }

    public BasePopupWindow(Context context) {
        super(context);
    }

    public abstract View onCreateContentView();

    @Override
    public View h() {
        return onCreateContentView();
    }
}
