/*
 * View controller for the attendance screen, which passes a null adapter to T4SSViewController.
 */
package braverix.reaxium_access_control.modules.attendance.controller;

import android.content.Context;

import braverix.reaxium_access_control.framework.controller.T4SSViewController;

public class AttendanceViewController extends T4SSViewController {

  public AttendanceViewController(Context context) {
    super(context, null);
  }
}
