package base.app.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Finds the activity behind a context.
 */
public class FileExtensionUtil {

    /**
     * The context itself when it is an activity; with unwrap, also the activity a ContextWrapper chain leads to.
     * Null when there is none.
     */
    public static Activity getActivity(Context context, boolean unwrap) {
        while (context != null) {
            if (context instanceof Activity)
                return (Activity) context;
            if (!unwrap || !(context instanceof ContextWrapper))
                return null;
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context)
                return null;
            context = base;
        }
        return null;
    }
}
