/*
 * Stand-in for XPopup's com.lxj.xpopup.interfaces.OnInputConfirmListener (XPopup is not served by
 * the Maven registry): receives the typed text when an input popup's confirm button is pressed.
 */
package com.lxj.xpopup.interfaces;

public interface OnInputConfirmListener {
    void onConfirm(String text);
}
