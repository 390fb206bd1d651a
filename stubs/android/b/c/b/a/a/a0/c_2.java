/* Stand-in for Google Mobile Ads (play-services-ads is not served): the initialisation listener. */
package b.c.b.a.a.a0;

public abstract class c_2 {
    public abstract void a(b_2 initStatus);
}
