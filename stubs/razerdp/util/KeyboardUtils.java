// Stands in for razerdp.util.KeyboardUtils (BasePopup 2.x): close(Activity) hides the soft keyboard.
// (The SDK's KeyboardUtils2.hideKeyboard does the same; it is not in the build yet.)
package razerdp.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void close(Activity activity) {
        if (activity == null) return;
        View view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
