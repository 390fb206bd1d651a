/* Stand-in for Google Mobile Ads (play-services-ads is not served): the loaded full page ad; showing it shows and dismisses at once. */
package b.c.b.a.g.a;

import android.os.RemoteException;

public class m8 extends b.c.b.a.a.c0.a {
    public final Service b_4 = new Service();

    public class Service {
        public yl2 callback;

        public void a(yl2 callback) throws RemoteException {
            this.callback = callback;
        }

        public void d(b.c.b.a.e.b_2<?> activity) throws RemoteException {
            if (callback == null)
                return;
            callback.callback.b();
            callback.callback.a();
        }
    }
}
