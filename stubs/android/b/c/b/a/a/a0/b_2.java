/* Stand-in for Google Mobile Ads (play-services-ads is not served): the initialisation status. */
package b.c.b.a.a.a0;

public class b_2 {
}
