/* Stand-in for a Material Components interface that b.c.b.b.z.a extends; it declares nothing. */
package b.c.b.b.z;

public interface b_2 {
}
