/* Stand-in for Google Mobile Ads (play-services-ads is not served): the full screen content callback. */
package b.c.b.a.a;

public abstract class l {
    /** Dismissed. */
    public void a() {}
    /** Shown. */
    public void b() {}
}
