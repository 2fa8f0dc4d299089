/*
 * Connects the tester fragment to its layout. The constructor looks up the result label, scanner
 * view and format spinner by id and stores them in the fragment's fields. It also sends clicks on
 * the go-back view to goBack through a debouncing listener. unbind undoes this once, clearing the
 * fields and the listener.
 */
package braverix.reaxium_access_control.modules.voting.fragment;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.budiyev.android.codescanner.CodeScannerView;

import braverix.reaxium_access_control.R;

public class VotingBarcodeTesterFragment_ViewBinding implements Unbinder {
  private VotingBarcodeTesterFragment target;

  /**
   * Kept so unbind can detach the click listener set on this view.
   */
  private View view7f090193;

  @UiThread
  public VotingBarcodeTesterFragment_ViewBinding(final VotingBarcodeTesterFragment target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view has another type, naming the field in the
    // message.
    target.codeResultText = Utils.findRequiredViewAsType(source, R.id.codeResult, "field 'codeResultText'", TextView.class);
    target.scannerView = Utils.findRequiredViewAsType(source, R.id.scanner_view, "field 'scannerView'", CodeScannerView.class);
    target.barcodeType = Utils.findRequiredViewAsType(source, R.id.barcodeFormat, "field 'barcodeType'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.goBack, "method 'goBack'");
    view7f090193 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
  }

  @Override
  public void unbind() {
    VotingBarcodeTesterFragment target = this.target;
    // Because target is nulled on the first call, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.codeResultText = null;
    target.scannerView = null;
    target.barcodeType = null;

    view7f090193.setOnClickListener(null);
    view7f090193 = null;
  }
}
