package braverix.reaxium_access_control.modules.schoolbus.dialog;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * Lifecycle owner for the LiveData observers of plain dialogs, which have no lifecycle of their
 * own. It is resumed as soon as it is built, so its observers receive values at once and keep
 * receiving them. Build it on the main thread.
 */
public class CustomLifeCycleOwner implements LifecycleOwner {

    private final LifecycleRegistry lifecycleRegistry;

    public CustomLifeCycleOwner() {
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }
}
