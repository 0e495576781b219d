package cc.norsavio.markextlib.activity;

import dialog.CancelCallback;

/**
 * Cancel button of the error popup: passes code and message to the activity's static dispatcher.
 */
public final class MarkCancelListener implements CancelCallback {
    public final ShowPopupTask task;

    public MarkCancelListener(ShowPopupTask task) {
        this.task = task;
    }

    @Override
    public void onCancel() {
        BaseExtMarkActivity.dispatchErrorCode(
                task.activity,
                task.errorCode,
                task.errorMessage);
    }
}
