/* Stand-in for Google Mobile Ads (play-services-ads is not served): the rewarded ad's load callback. */
package b.c.b.a.a.i0;

public abstract class b_2 {
    public abstract void a(Object ad);
}
