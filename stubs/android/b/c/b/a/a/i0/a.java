/* Stand-in for Google Mobile Ads (play-services-ads is not served): the rewarded ad; showing it shows, rewards and dismisses at once. */
package b.c.b.a.a.i0;

import android.app.Activity;

public class a {
    public b.c.b.a.a.l callback;

    public void a(b.c.b.a.a.l callback) {
        this.callback = callback;
    }

    public void a(Activity activity, b.c.b.a.a.q rewardListener) {
        if (callback != null)
            callback.b();
        rewardListener.a(new Object());
        if (callback != null)
            callback.a();
    }
}
