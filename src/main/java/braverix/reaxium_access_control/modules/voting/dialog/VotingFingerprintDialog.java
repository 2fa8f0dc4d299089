/*
 * Shows a captured fingerprint image and lets the operator accept or reject it. Whichever button
 * is pressed calls the matching FingerprintDialogEvent method and then closes the dialog. Callers
 * fill the dialog in two steps: loadFingerprintImage shows the bitmap, and loadFingerprintResult
 * stores the response that Accept hands back. calculateFingerprintBitmap turns a scanner response
 * into the bitmap the dialog displays.
 */
package braverix.reaxium_access_control.modules.voting.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessResponse;
import braverix.reaxium_access_control.modules.voting.listeners.FingerprintDialogEvent;

public class VotingFingerprintDialog extends Dialog {

    private Button acceptButton;
    private Button cancelButton;
    private ImageView fingerprintTaken;

    //******************************************************************************************************

    private FingerprintDialogEvent fingerprintDialogEvent;
    /**
     * Set only through loadFingerprintResult; Accept passes this value along unchanged, which is
     * null if it was never loaded.
     */
    private FingerprintScannerProcessResponse fingerprintScannerProcessResponse;

    //******************************************************************************************************

    public VotingFingerprintDialog(Context context, FingerprintDialogEvent fingerprintDialogEvent) {
        super(context);
        // Only this constructor sets the listener that the two buttons call.
        this.fingerprintDialogEvent = fingerprintDialogEvent;
    }

    //******************************************************************************************************

    public VotingFingerprintDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    //******************************************************************************************************

    public VotingFingerprintDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    //******************************************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar has to be removed before setContentView for the feature request to apply.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.voting_fingerprint_image_dialog);
        acceptButton = (Button) findViewById(R.id.acceptFingerprint);
        cancelButton = (Button) findViewById(R.id.cancelFingerprint);
        fingerprintTaken = (ImageView) findViewById(R.id.fingerprintTaken);
        addButtonEvents();
    }

    //******************************************************************************************************

    private void addButtonEvents() {
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the stored response before the dialog closes.
                fingerprintDialogEvent.fingerprintAccepted(fingerprintScannerProcessResponse);
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fingerprintDialogEvent.fingerprintNotAccepted();
                dismiss();
            }
        });
    }

    //******************************************************************************************************

    public void loadFingerprintImage(Bitmap fingerprintBitmap) {
        // fingerprintTaken is looked up in onCreate, so this must be called only after the dialog
        // has been created, for example after show().
        fingerprintTaken.setImageBitmap(fingerprintBitmap);
    }

    //******************************************************************************************************

    public void loadFingerprintResult(FingerprintScannerProcessResponse fingerprintScannerProcessResponse) {
        this.fingerprintScannerProcessResponse = fingerprintScannerProcessResponse;
    }

    //******************************************************************************************************

    public Bitmap calculateFingerprintBitmap(FingerprintScannerProcessResponse fingerprintScannerProcessResponse) {
        Log.i(GGGlobalValues.TRACE_ID, "" + fingerprintScannerProcessResponse.getFingerprintImage());
        if (fingerprintScannerProcessResponse.getFingerprintImage() != null) {
            // The scanner image is converted to BMP bytes so that BitmapFactory can decode it.
            byte[] bitmapArray = fingerprintScannerProcessResponse.getFingerprintImage().convert2Bmp();
            if (bitmapArray != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                if (bitmap != null) {
                    return bitmap;
                }
            }
        }
        // Null is returned in three cases: the response has no image, the conversion returns null,
        // or the bytes cannot be decoded.
        return null;
    }

    //******************************************************************************************************

}
