/*
 * Resolves a tapped card to a device user. setViews builds the NfcController and a pending intent
 * back to AdminActivity, and onResume and onPause start and stop reading. Tag intents forwarded
 * into onNewIntent reach the controller, which calls onCardRead. There the card id is shown and
 * looked up through ReaxiumUsersDAO, and a success or failure tone plays. A found owner is handed
 * to the parent UserSecurityFragment.
 */
package braverix.reaxium_access_control.modules.admin.fragment;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.framework.nfc.NfcController;
import braverix.reaxium_access_control.framework.nfc.NfcRead;
import braverix.reaxium_access_control.framework.nfc.OnNFCRead;
import braverix.reaxium_access_control.framework.util.FailureAccessPlayerSingleton;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.SuccessfulAccessPlayerSingleton;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.admin.activity.AdminActivity;

/**
 * Card tab of UserSecurityFragment: reads a card with NFC while the tab is resumed, shows its
 * number and selects the user of the device that owns it.
 */
public class RFIDCaptureFragment extends BaseMainFragment {

    private TextView cardIdNumber;

    private TextView infoText;

    private NfcController nfcController;

    private PendingIntent pendingIntent;

    private ReaxiumUsersDAO reaxiumUsersDAO;

    public RFIDCaptureFragment() {
        super();
    }

    /**
     * A new tab for each pager that asks.
     */
    public static RFIDCaptureFragment getInstance() {
        return new RFIDCaptureFragment();
    }

    @Override
    public String getMyTag() {
        return RFIDCaptureFragment.class.getName();
    }

    @Override
    public Integer getToolbarTitle() {
        return null;
    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.rfid_capture_fragment;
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
        // onCardRead searches through this DAO, so it has to exist before the first read arrives.
        this.reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(getContext());
    }

    @Override
    protected void setViews(View view) {
        this.cardIdNumber = view.findViewById(R.id.cardIdNumber);
        this.infoText = view.findViewById(R.id.info_text);
        // SINGLE_TOP hands tag intents to the running AdminActivity, which passes them through
        // UserSecurityFragment to onNewIntent below.
        this.pendingIntent = PendingIntent.getActivity(getContext(), 0, new Intent(getContext(),
                AdminActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
        // The controller works on the hosting activity; its callback sends each resolved read to
        // onCardRead.
        this.nfcController = new NfcController(getActivity(), new OnNFCRead() {
            @Override
            public void onRead(NfcRead nfcRead) {
                onCardRead(nfcRead);
            }
        });
        // NFC is enabled once, when the views are built; reading itself follows onResume and
        // onPause below.
        this.nfcController.enableNFC();
    }

    @Override
    protected void setViewsEvents() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading runs only while the tab is resumed, so tags go to AdminActivity just while this
        // tab is on screen. It relies on setViews having built nfcController before the first
        // onResume.
        this.nfcController.startReading(this.pendingIntent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs each startReading with a stopReading, so tags are no longer caught once the tab
        // leaves the screen.
        this.nfcController.stopReading();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Intents reaching the tab before its views exist carry no read to resolve.
        if (this.nfcController != null) {
            this.nfcController.resolveNFCIntents(intent);
        }
    }

    /**
     * The card id is taken in reversed decimal form, the form the users' rfid codes are stored in.
     */
    private void onCardRead(NfcRead nfcRead) {
        // String concatenation turns the reversed decimal value into the text that is shown and
        // searched with.
        String cardId = "" + nfcRead.getCardIdAsReversedDecimal();
        this.cardIdNumber.setText(cardId);
        // null means no user on the device has this code.
        User cardOwner = this.reaxiumUsersDAO.getUserByRfidCode(cardId);
        if (cardOwner != null) {
            // A known card gets the success tone, an unknown one the failure tone below.
            SuccessfulAccessPlayerSingleton.getInstance(getActivity()).initRingTone();
            this.infoText.setText(GGUtil.getUserFullName(cardOwner));
            // The owner is passed on only when this tab is hosted by UserSecurityFragment;
            // anywhere else the read just shows the name.
            if (getParentFragment() instanceof UserSecurityFragment) {
                ((UserSecurityFragment) getParentFragment()).setUserSelected(cardOwner);
            }
        } else {
            // For an unknown card the number stays on screen, the info label says no user has it,
            // and the parent's selected user is left unchanged.
            Log.i(TAG, "No user with the card " + cardId + " in the device");
            FailureAccessPlayerSingleton.getInstance(getActivity()).initRingTone();
            this.infoText.setText(R.string.card_without_user);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
