/* Stand-in for Google Mobile Ads (play-services-ads is not served): the banner's ad listener. */
package b.c.b.a.a;

public abstract class c_2 {
    /** Clicked. */
    public void m() {}
    /** Closed: the user comes back to the app. */
    public void k() {}
    /** Loaded. */
    public void t() {}
    /** Opened. */
    public void u() {}
}
