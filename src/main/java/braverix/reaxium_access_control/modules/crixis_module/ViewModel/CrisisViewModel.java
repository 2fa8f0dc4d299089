/*
 * Holds the signed-in user and the chosen crisis as observable values, so every screen that shares
 * this model sees the same session state and is told when either one changes.
 */
package braverix.reaxium_access_control.modules.crixis_module.ViewModel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.crixis_module.model.Crisis;

public class CrisisViewModel extends ViewModel {

    private final MutableLiveData<User> userInSession = new MutableLiveData<>();
    private final MutableLiveData<Crisis> crisisInSession = new MutableLiveData<>();

    /**
     * setValue must be called on the main thread, and each call replaces the value and notifies
     * observers of the matching getter.
     */
    public void setUserInSession(User user) {
        userInSession.setValue(user);
    }

    public LiveData<User> getUserInSession() {
        return userInSession;
    }

    public void setCrisisInSession(Crisis crisis) {
        crisisInSession.setValue(crisis);
    }

    public LiveData<Crisis> getCrisisInSession() {
        return crisisInSession;
    }
}
