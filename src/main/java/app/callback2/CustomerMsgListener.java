/*
 * Callback interface delivering one result message string to its listener.
 */
package app.callback2;

public interface CustomerMsgListener {
    void onResult(String msg);
}
