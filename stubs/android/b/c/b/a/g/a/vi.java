/* Stand-in for Google Mobile Ads (play-services-ads is not served): the rewarded ad loader; a load succeeds at once. */
package b.c.b.a.g.a;

import android.content.Context;
import android.os.RemoteException;

public class vi {
    public final Context c;
    public final String adUnitId;
    public final Loader b_4 = new Loader();

    public vi(Context context, String adUnitId) {
        this.c = context;
        this.adUnitId = adUnitId;
    }

    public class Loader {
        public void a(zk2 request, yi callback) throws RemoteException {
            callback.callback.a(new b.c.b.a.a.i0.a());
        }
    }
}
