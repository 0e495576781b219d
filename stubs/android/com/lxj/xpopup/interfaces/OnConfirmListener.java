/*
 * Stand-in for XPopup's com.lxj.xpopup.interfaces.OnConfirmListener (XPopup is not served by the
 * Maven registry): told when the confirm button of a confirm popup is pressed.
 */
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
