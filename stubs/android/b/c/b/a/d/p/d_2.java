/* Stand-in for Google Mobile Ads (play-services-ads is not served): its log, and the theme attribute lookups it shares with Material, handed on to Material. */
package b.c.b.a.d.p;

import android.content.Context;
import android.util.Log;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class d_2 {
    public static void k(String message) {
        Log.w("Ads", message);
    }

    public static void d(String message, Throwable error) {
        Log.e("Ads", message, error);
    }

    public static boolean a(Context context, int attr, boolean defaultValue) {
        return MaterialAttributes.resolveBoolean(context, attr, defaultValue);
    }

    public static int a(Context context, int attr, int defaultValue) {
        return MaterialColors.getColor(context, attr, defaultValue);
    }
}
