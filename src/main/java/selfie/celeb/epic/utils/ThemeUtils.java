/*
 * Applies the style referenced by the ltRuntimeTheme attribute of the context's current theme. It
 * throws IllegalArgumentException when that attribute resolves to no resource id.
 */
package selfie.celeb.epic.utils;

import android.content.Context;
import android.support.annotation.UiThread;
import android.util.TypedValue;

import selfie.celeb.epic.R;

public class ThemeUtils {
    @UiThread
    public static void ensureRuntimeTheme(Context context) {
        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.ltRuntimeTheme, tv, true);
        if(tv.resourceId > 0) {
            context.setTheme(tv.resourceId);
        } else {
            throw new IllegalArgumentException("ltRuntimeTheme not defined in the preview theme");
        }
    }
}
