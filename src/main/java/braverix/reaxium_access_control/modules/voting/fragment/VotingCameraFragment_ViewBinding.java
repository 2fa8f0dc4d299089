/*
 * Connects the camera fragment to its layout. The constructor fills previewView and codeBarContent
 * by id and attaches debouncing click listeners that send the go-back and clear views to goBack
 * and clear. unbind runs once, nulling the fragment fields and removing both listeners from the
 * views it keeps.
 */
package braverix.reaxium_access_control.modules.voting.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.camera.view.PreviewView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import braverix.reaxium_access_control.R;

public class VotingCameraFragment_ViewBinding implements Unbinder {
  private VotingCameraFragment target;

  /**
   * Both view references are kept so unbind can remove the listeners it set.
   */
  private View view7f090193;

  private View view7f0900f2;

  @UiThread
  public VotingCameraFragment_ViewBinding(final VotingCameraFragment target, View source) {
    this.target = target;

    View view;
    // A lookup throws if the id is absent or the view has another type.
    target.previewView = Utils.findRequiredViewAsType(source, R.id.previewView, "field 'previewView'", PreviewView.class);
    target.codeBarContent = Utils.findRequiredViewAsType(source, R.id.barcodeContent, "field 'codeBarContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.goBack, "method 'goBack'");
    view7f090193 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.clear, "method 'clear'");
    view7f0900f2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clear();
      }
    });
  }

  @Override
  public void unbind() {
    VotingCameraFragment target = this.target;
    // Because target is nulled on the first call, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.previewView = null;
    target.codeBarContent = null;

    // Listeners are detached before the references are dropped, so the views no longer call back
    // into the fragment.
    view7f090193.setOnClickListener(null);
    view7f090193 = null;
    view7f0900f2.setOnClickListener(null);
    view7f0900f2 = null;
  }
}
