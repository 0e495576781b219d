/*
 * Cancel handler for the popup built in ShowPopupTask, which reads the task's activity, error code
 * and message.
 */
package cc.norsavio.markextlib.activity;

import com.lxj.xpopup.interfaces.OnCancelListener;

public final class MarkCancelListener implements OnCancelListener {
    public final ShowPopupTask task;

    public MarkCancelListener(ShowPopupTask task) {
        this.task = task;
    }

    @Override
    public void onCancel() {
        // Passes the message along with the code, unlike the confirm path.
        BaseExtMarkActivity.dispatchErrorCode(
                task.activity,
                task.errorCode,
                task.errorMessage);
    }
}
