/*
 * Shows two switches for the RFID and fingerprint scanner controls and keeps them in step with
 * boolean entries in the base class's shared preferences. setViews finds the switches and loads
 * their states through setSettings. setViewsEvents attaches listeners that write each change back
 * under the same keys, along with a flag that stops the first-visit reset.
 */
package braverix.reaxium_access_control.modules.admin.fragment;

import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;

/**
 * this fragment turns the fingerprint and rfid scanner controls on or off,
 * saving the switchs values in the shared preference
 */

public class SettingsFragment extends BaseMainFragment {
    private SwitchCompat controlRFIDScannerOnOFF;
    private SwitchCompat controlFingerPrintScannerOnOFF;

    @Override
    public String getMyTag() {
        return SettingsFragment.class.getName();
    }

    @Override
    public Integer getToolbarTitle() {
        return R.string.menu_drawer_settings;
    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.settings_screen;
    }

    @Override
    public Boolean onBackPressed() {
        return true;
    }

    @Override
    public void clearAllViewComponents() {

    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void setViews(View view) {
        controlRFIDScannerOnOFF = view.findViewById(R.id.control_rfid_scanner_onoff);
        controlFingerPrintScannerOnOFF = view.findViewById(R.id.control_fingerprint_scanner_onoff);

       setSettings();
    }

    private void setSettings() {

        // Until a switch has been toggled once, both controls are written as false. Example: on
        // the first visit both are saved false and shown off. Turning RFID on then saves the flag
        // true and RFID true, so the next visit skips this reset and shows RFID checked.
        if( ! getSharedPreferences().getBoolean("SETTINGS_FIRST_TIME_SET")) {
            getSharedPreferences().save("FINGERPRINT_CONTROL_INNOFF", false);
            getSharedPreferences().save("RFID_CONTROL_INNOFF", false);
        }

        // The switches are read back from preferences rather than set directly, so they show
        // whatever the listeners last saved.
        controlRFIDScannerOnOFF.setChecked(getSharedPreferences().getBoolean("RFID_CONTROL_INNOFF"));
        controlFingerPrintScannerOnOFF.setChecked(getSharedPreferences().getBoolean("FINGERPRINT_CONTROL_INNOFF"));
    }

    @Override
    protected void setViewsEvents() {

        controlRFIDScannerOnOFF.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saving the flag on every change keeps setSettings from resetting the stored
                // values to false on the next visit.
                getSharedPreferences().save("SETTINGS_FIRST_TIME_SET", true);
                getSharedPreferences().save("RFID_CONTROL_INNOFF", isChecked);
            }
        });

        controlFingerPrintScannerOnOFF.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same flag handling as the RFID listener, applied to the fingerprint key.
                getSharedPreferences().save("SETTINGS_FIRST_TIME_SET", true);
                getSharedPreferences().save("FINGERPRINT_CONTROL_INNOFF", isChecked);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
