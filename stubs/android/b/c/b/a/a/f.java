/* Stand-in for Google Mobile Ads (play-services-ads is not served): an ad request and its builder. */
package b.c.b.a.a;

public class f {
    public final a builder;

    public f(a builder) {
        this.builder = builder;
    }

    public static class a {
    }
}
