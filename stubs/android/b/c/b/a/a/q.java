/* Stand-in for Google Mobile Ads (play-services-ads is not served): the listener of an earned reward. */
package b.c.b.a.a;

public class q {
    public void a(Object rewardItem) {}
}
