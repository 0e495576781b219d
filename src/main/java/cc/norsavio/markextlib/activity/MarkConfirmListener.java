/*
 * Confirm handler for that popup: sends the task's error code to the activity's
 * handleDialogResult.
 */
package cc.norsavio.markextlib.activity;

import com.lxj.xpopup.interfaces.OnConfirmListener;

public final class MarkConfirmListener implements OnConfirmListener {
    public final ShowPopupTask task;

    public MarkConfirmListener(ShowPopupTask task) {
        this.task = task;
    }

    @Override
    public void onConfirm() {
        task.activity.handleDialogResult(task.errorCode);
    }
}
