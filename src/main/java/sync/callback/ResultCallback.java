package sync.callback;

/**
 * Result of a sync or history operation (DataSync, MarkManager, SheetSync, LoginHelper,
 * ExtraDocSync). onSuccess gets the DocItem after a backup, or the list of history rows for
 * loadHistory; onError gets a status code and the exception, if any.
 */
public interface ResultCallback {

    void onSuccess(Object result);

    default void onError(int code, Exception e) {
    }
}
