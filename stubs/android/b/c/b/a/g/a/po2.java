/* Stand-in for Google Mobile Ads (play-services-ads is not served): the ads runtime, initialised at once. */
package b.c.b.a.g.a;

import android.content.Context;

public class po2 {
    public static final po2 instance = new po2();

    public static po2 c() {
        return instance;
    }

    public void a(Context context, String applicationCode, b.c.b.a.a.a0.c_2 listener) {
        if (listener != null)
            listener.a(new b.c.b.a.a.a0.b_2());
    }
}
