/* Stand-in for Google Mobile Ads (play-services-ads is not served): the rewarded ad load callback as the loader holds it. */
package b.c.b.a.g.a;

public class yi {
    public final b.c.b.a.a.i0.b_2 callback;
    public final vi loader;

    public yi(b.c.b.a.a.i0.b_2 callback, vi loader) {
        this.callback = callback;
        this.loader = loader;
    }
}
