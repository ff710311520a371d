/*
 * Stand-in for the support library's DefaultItemAnimator: the RecyclerView stand-in shows item
 * changes at once, so there is nothing to animate.
 */
package android.support.v7.widget;

public class DefaultItemAnimator {
}
