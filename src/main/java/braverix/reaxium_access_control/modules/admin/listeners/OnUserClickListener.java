/*
 * Callbacks for choosing a user by position, with or without a name, or requesting more users.
 */
package braverix.reaxium_access_control.modules.admin.listeners;

public interface OnUserClickListener {
    void onUserClicked(int position, String userName);

    void onUserClicked(int position);

    void onMoreUsersRequest();
}
