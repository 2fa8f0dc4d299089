/*
 * Dialogs of this kind coordinate through local broadcasts. Each one registers a receiver when it
 * is shown. When it is dismissed, it unregisters that receiver and then sends close, refresh or
 * notice broadcasts according to its cascade flags. Other showing dialogs react by dismissing
 * themselves, calling refresh or calling noticeOfAction, unless a protection flag blocks the close
 * or refresh. Because close cascading starts out on, dismissing one dialog closes its showing
 * siblings, and each of them can cascade further in turn.
 */
package braverix.reaxium_access_control.framework.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SiblingDialog extends T4SSDialog{

    protected LocalBroadcastManager mLocalBroadcastManager;

    /**
     * The receiver's switch and the intents sent on close use these same action strings.
     */
    String[] ACTIONS_LIST ={"CLOSE_ALL_DIALOGS", "REFRESH_OTHERS_DIALOGS", "NOTICE_OF_ACTION_TO_OTHERS_DIALOGS"};
    /**
     * Defaults: closing cascades to siblings, refresh and notice do not, and neither close nor
     * refresh is protected.
     */
    private boolean closeInCascade = Boolean.TRUE;
    private boolean refreshInCascade = Boolean.FALSE;
    private boolean noticeOfActionInCascade = Boolean.FALSE;
    private boolean refreshProtection = Boolean.FALSE;
    private boolean closeProtection = Boolean.FALSE;

    public SiblingDialog(Context context) {
        super(context);
    }

    public SiblingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public SiblingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The receiver only acts while this dialog is showing. A close-protected dialog ignores close
     * requests and a refresh-protected one ignores refresh requests, but a notice has no
     * protection flag.
     */
    protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "CLOSE_ALL_DIALOGS":
                    if(isShowing() && !isCloseProtection())
                        dismiss();
                    break;
                case "REFRESH_OTHERS_DIALOGS":

                    if(isShowing() && !isRefreshProtection())
                        refresh();
                    break;
                case "NOTICE_OF_ACTION_TO_OTHERS_DIALOGS":

                    if(isShowing())
                        noticeOfAction();
                    break;
            }
        }
    };

    /**
     * The broadcast manager field is assigned here, so it is only set once the dialog has been
     * shown.
     */
    private void registerTheBroadCast() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        IntentFilter broadcastFilter = new IntentFilter();
        for (String action : ACTIONS_LIST) {
            broadcastFilter.addAction(action);
        }
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver,broadcastFilter);
    }

    private void unregisterBroadCast(){
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void show() {
        // The receiver is registered before the window appears, so broadcasts sent while the
        // dialog shows reach it.
        registerTheBroadCast();
        super.show();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void dismiss() {
        // Runs only while the dialog is showing, so dismissing a dialog that was never shown or
        // is already gone does nothing. This also keeps the receiver from being unregistered
        // twice.
        if(isShowing()){

            // The receiver is unregistered before the cascade broadcasts go out, so this dialog
            // does not react to its own close, refresh or notice.
            fireEventsForClose();
            super.dismiss();
        }
    }

    public void refreshFromUIThread(){
        // Asks every registered dialog to refresh, including this one if it is showing and not
        // refresh-protected.
        mLocalBroadcastManager.sendBroadcast(new Intent("REFRESH_OTHERS_DIALOGS"));
    }

    public void fireEventsForClose() {
        // Unregistering must come first, because each show registers the receiver again.
        unregisterBroadCast();
        if(refreshInCascade)
            mLocalBroadcastManager.sendBroadcast(new Intent("REFRESH_OTHERS_DIALOGS"));

        if(closeInCascade)
            mLocalBroadcastManager.sendBroadcast(new Intent("CLOSE_ALL_DIALOGS"));

        if(noticeOfActionInCascade)
            mLocalBroadcastManager.sendBroadcast(new Intent("NOTICE_OF_ACTION_TO_OTHERS_DIALOGS"));
    }

    public void setCloseInCascade(boolean closeInCascade) {
        this.closeInCascade = closeInCascade;
    }

    public void setRefreshInCascade(boolean refreshInCascade) {
        this.refreshInCascade = refreshInCascade;
    }

    /**
     * Does nothing here; the receiver calls it when a refresh broadcast arrives.
     */
    public void refresh(){

    }

    /**
     * Does nothing here; the receiver calls it when a notice broadcast arrives.
     */
    public void noticeOfAction(){
    }

    public boolean isRefreshProtection() {
        return refreshProtection;
    }

    /**
     * Set the refresh protection for this window
     */
    public void setRefreshProtection(boolean refreshProtection) {
        this.refreshProtection = refreshProtection;
    }

    public boolean isCloseProtection() {
        return closeProtection;
    }

    /**
     * Set the close protection for this window
     */
    public void setCloseProtection(boolean closeProtection) {
        this.closeProtection = closeProtection;

    }

    public boolean isNoticeOfActionInCascade() {
        return noticeOfActionInCascade;
    }

    /**
     * Set whether the sibling windows get a notice of action when this window closes
     */
    public void setNoticeOfActionInCascade(boolean noticeOfActionInCascade) {
        this.noticeOfActionInCascade = noticeOfActionInCascade;
    }


}
