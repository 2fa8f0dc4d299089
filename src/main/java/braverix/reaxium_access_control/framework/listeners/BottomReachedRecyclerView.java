/*
 * Callback for a scrolling list that has reached its end, given the position reached.
 */
package braverix.reaxium_access_control.framework.listeners;

public interface BottomReachedRecyclerView {
    void onBottomReached(int position);
}
