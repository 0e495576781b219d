/*
 * Stand-in for XPopup's com.lxj.xpopup.interfaces.OnCancelListener (XPopup is not served by the
 * Maven registry): told when the cancel button of a confirm or input popup is pressed.
 */
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}
