/* Stand-in for Google Mobile Ads (play-services-ads is not served): its log. */
package b.c.b.a.d.p;

import android.util.Log;

public class d_2 {
    public static void k(String message) {
        Log.w("Ads", message);
    }

    public static void d(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
