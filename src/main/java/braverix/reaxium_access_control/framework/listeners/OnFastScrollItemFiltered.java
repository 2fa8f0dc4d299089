/*
 * Supplies the label that a fast-scroll bubble shows for the item at a position.
 */
package braverix.reaxium_access_control.framework.listeners;

public interface OnFastScrollItemFiltered {
    String getTextToShowInABubble(int pos);
}
