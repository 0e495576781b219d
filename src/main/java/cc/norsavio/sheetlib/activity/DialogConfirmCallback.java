/*
 * Reports the confirm button of a ConfirmDialogTask to its activity's onDialogConfirm, passing the
 * task's code.
 */
package cc.norsavio.sheetlib.activity;

import com.lxj.xpopup.interfaces.OnConfirmListener;

public class DialogConfirmCallback implements OnConfirmListener {
    private final ConfirmDialogTask task;

    public DialogConfirmCallback(ConfirmDialogTask task) {
        this.task = task;
    }

    @Override
    public void onConfirm() {
        task.activity.onDialogConfirm(task.code);
    }
}
