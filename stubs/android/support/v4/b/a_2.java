/*
 * Stand-in for the support library's context helper under the second name that ConvActivity
 * imports: the same permission check as android.support.v4.b.a.
 */
package android.support.v4.b;

public class a_2 extends a {
}
