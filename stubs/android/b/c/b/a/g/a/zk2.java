/* Stand-in for Google Mobile Ads (play-services-ads is not served): a request bound to its context. */
package b.c.b.a.g.a;

import android.content.Context;

public class zk2 {
    public final Context context;
    public final mo2 request;

    public zk2(Context context, mo2 request) {
        this.context = context;
        this.request = request;
    }

    public static zk2 a(Context context, mo2 request) {
        return new zk2(context, request);
    }
}
