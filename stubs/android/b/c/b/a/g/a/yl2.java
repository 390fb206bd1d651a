/* Stand-in for Google Mobile Ads (play-services-ads is not served): the full screen content callback as the ad holds it. */
package b.c.b.a.g.a;

public class yl2 {
    public final b.c.b.a.a.l callback;

    public yl2(b.c.b.a.a.l callback) {
        this.callback = callback;
    }
}
