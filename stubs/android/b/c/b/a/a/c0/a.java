/* Stand-in for Google Mobile Ads (play-services-ads is not served): the full page ad, loaded at once. */
package b.c.b.a.a.c0;

import android.content.Context;

import b.c.b.a.g.a.m8;

public abstract class a {
    public static void a(Context context, String adUnitId, b.c.b.a.a.f request, b_2 callback) {
        callback.a(new m8());
    }
}
