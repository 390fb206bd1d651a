/* Stand-in for Google Mobile Ads (play-services-ads is not served): the request of the rewarded ad. */
package b.c.b.a.g.a;

public class mo2 {
    public final lo2 builder;

    public mo2(lo2 builder) {
        this.builder = builder;
    }
}
