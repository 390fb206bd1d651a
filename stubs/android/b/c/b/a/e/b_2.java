/* Stand-in for Google Mobile Ads (play-services-ads is not served): a wrapped object. */
package b.c.b.a.e;

public class b_2<T> {
    public final T object;

    public b_2(T object) {
        this.object = object;
    }
}
