/*
 * Reports a cancel of a ConfirmDialogTask to the activity's onDialogCancel, passing the task's
 * code and cancel text.
 */
package cc.norsavio.sheetlib.activity;

import com.lxj.xpopup.interfaces.OnCancelListener;

public class DialogCancelCallback implements OnCancelListener {
    private final ConfirmDialogTask task;

    public DialogCancelCallback(ConfirmDialogTask task) {
        this.task = task;
    }

    @Override
    public void onCancel() {
        task.activity.onDialogCancel(task.code, task.cancelText);
    }
}
