package app.callback;

/**
 * Screen set-up hooks run in a fixed order by the baselib base activity and fragment:
 * setupContentView sets the layout, bindViews finds the views, open and start2 fill them,
 * setupListeners binds listeners.
 */
public interface ActionCallback {

    void setupContentView();

    void bindViews();

    void open();

    void start2();

    void setupListeners();
}
