package cc.norsavio.markextlib.activity;

import dialog.ConfirmCallback;

/**
 * Confirm button of the error popup: hands the stored error code back to the activity.
 */
public final class MarkConfirmListener implements ConfirmCallback {
    public final ShowPopupTask task;

    public MarkConfirmListener(ShowPopupTask task) {
        this.task = task;
    }

    @Override
    public void onConfirm() {
        task.activity.handleDialogResult(task.errorCode);
    }
}
