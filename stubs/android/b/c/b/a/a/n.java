/* Stand-in for Google Mobile Ads (play-services-ads is not served): a load error. */
package b.c.b.a.a;

public class n {
    public final String message;

    public n(String message) {
        this.message = message;
    }
}
