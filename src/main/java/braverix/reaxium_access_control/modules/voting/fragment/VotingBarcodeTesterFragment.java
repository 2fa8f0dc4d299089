/*
 * Lets the user test barcode decoding on the device. A CodeScanner draws into the bound scanner
 * view, writes each decoded text into the result label and shows its format in a toast. A spinner
 * narrows decoding to one format or brings back all formats. initValues sets up the scanner, the
 * tap handler and the spinner, running after the base class has read the session user. onResume
 * starts the preview and onPause releases the scanner. Leaving hands the session user back to the
 * home fragment.
 */
package braverix.reaxium_access_control.modules.voting.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.modules.voting.activity.VotingActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VotingBarcodeTesterFragment extends VotingBaseFragment {

    /**
     * Created in initValues and used by onResume, onPause and the listeners, so initValues has to
     * run before onResume.
     */
    private CodeScanner mCodeScanner;

    @BindView(R.id.codeResult)
    public TextView codeResultText;

    @BindView(R.id.scanner_view)
    public CodeScannerView scannerView;

    @BindView(R.id.barcodeFormat)
    public Spinner barcodeType;

    /**
     * Raw-typed adapter over the labels from getAvailableBarcodesTypes; its positions are the
     * indexes that onItemSelected receives.
     */
    public ArrayAdapter barcodeTypesAdapter;


    @Override
    public void clearAllViewComponents() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false reports that the key press was not consumed here.
        return false;
    }

    @Override
    public String getMyTag() {
        return VotingBarcodeTesterFragment.class.getName();
    }

    @Override
    public Integer getToolbarTitle() {
        return R.string.empty;
    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.voting_barcode_tester_fragment;
    }

    @Override
    protected void initValues() {
        super.initValues();

        // The scanner renders into scannerView, so binding must have filled that field before this
        // line runs.
        mCodeScanner = new CodeScanner(requireActivity(), scannerView);

        mCodeScanner.setTouchFocusEnabled(true);
        mCodeScanner.setAutoFocusEnabled(true);
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                // The label and toast are updated on the UI thread by posting the work with
                // runOnUiThread.
                getLifecycleActivity().runOnUiThread(() -> {
                    codeResultText.setText(result.getText());
                    GGUtil.showAShortToast(getContext(), "Code Type Scanned: " + result.getBarcodeFormat().name());
                });
            }
        });

        // Tapping the scanner view restarts the preview and empties the label, so a new scan
        // starts from a blank result.
        scannerView.setOnClickListener(view -> {

            mCodeScanner.startPreview();
            codeResultText.setText("");
        });

        barcodeTypesAdapter =
                new ArrayAdapter<>(getLifecycleActivity(),
                        R.layout.voting_barcode_type_item,
                        getAvailableBarcodesTypes());

        barcodeType.setAdapter(barcodeTypesAdapter);

        barcodeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Index 0 is the "ALL FORMATS" label, which is not a BarcodeFormat constant, so
                // only higher positions are parsed. For example, position 1 is "QR_CODE", which
                // valueOf turns into BarcodeFormat.QR_CODE.
                if (i > 0) {

                    // The list is rebuilt on each selection, but its order is fixed, so index i
                    // names the same entry the adapter showed.
                    BarcodeFormat selectedType = BarcodeFormat.valueOf(getAvailableBarcodesTypes().get(i));

                    mCodeScanner.setFormats(Collections.singletonList(selectedType));

                    GGUtil.showAShortToast(getContext(), "Barcode Algorithm changed to: " + selectedType.name());

                } else {

                    // Position 0 hands the scanner its full set of supported formats again.
                    mCodeScanner.setFormats(CodeScanner.ALL_FORMATS);

                    GGUtil.showAShortToast(getContext(), "Barcode Algorithm changed to: All Formats");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //Seleccionamos la primera opción por defecto
        barcodeType.setSelection(0);
    }

    @Override
    public Boolean onBackPressed() {

        final Bundle bundle = new Bundle();

        // The session user is passed on under the same key that VotingBaseFragment.initValues
        // reads.
        bundle.putSerializable("USER_IN_SESSION", getUserInSession());

        ((VotingActivity) getLifecycleActivity()).runMyFragment(new VotingHomeFragment(), bundle);

        // Returning true marks the back press as handled.
        return true;
    }

    @OnClick(R.id.goBack)
    public void goBack() {

        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts the camera preview each time the fragment returns to the foreground.
        mCodeScanner.startPreview();
    }

    @Override
    public void onPause() {
        // Releasing before super.onPause frees the camera while the fragment leaves the screen;
        // onResume starts the preview again.
        mCodeScanner.releaseResources();
        super.onPause();
    }


    /**
     * Position 0 is the all-formats label and the later entries are exact BarcodeFormat names, so
     * onItemSelected can turn them back into constants with valueOf.
     */
    public List<String> getAvailableBarcodesTypes() {

        List<String> result = new ArrayList<>();

        result.add("ALL FORMATS");
        result.add(BarcodeFormat.QR_CODE.name());
        result.add(BarcodeFormat.DATA_MATRIX.name());

        return result;
    }
}
