/*
 * Pairs a list of crisis events with an exception in one bean, so either can travel back through
 * the same object. The history accessors read and write crisisEventsList.
 */
package braverix.reaxium_access_control.modules.crixis_module.model;

import braverix.reaxium_access_control.model.AppBean;

import java.util.List;

public class CrisisEventHistory extends AppBean{

  private List<CrisisEvent> crisisEventsList;
  private Exception exception;

  public List<CrisisEvent> getHistory() {
    return crisisEventsList;
  }

  public void setHistory(List<CrisisEvent> history) {
    this.crisisEventsList = history;
  }

  public Exception getException() {
    return exception;
  }

  public void setException(Exception exception) {
    this.exception = exception;
  }
}
