/* Stand-in for Google Mobile Ads (play-services-ads is not served): the full page ad's load callback. */
package b.c.b.a.a.c0;

public abstract class b_2 {
    public abstract void a(Object ad);

    public abstract void a(b.c.b.a.a.n loadAdError);
}
