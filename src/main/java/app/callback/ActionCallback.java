package app.callback;

/**
 * Screen set-up hooks run in a fixed order by the baselib base activity and fragment:
 * reset sets the layout, next finds the views, open and start2 fill them, pause binds listeners.
 */
public interface ActionCallback {

    void reset();

    void next();

    void open();

    void start2();

    void pause();
}
