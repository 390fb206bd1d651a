/* Stand-in for Google Mobile Ads (play-services-ads is not served): the request builder of the rewarded ad. */
package b.c.b.a.g.a;

import java.util.HashSet;

public class lo2 {
    /** Test device ids. */
    public final HashSet<String> d = new HashSet<>();
}
