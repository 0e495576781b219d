/*
 * Stand-in for XPopup's com.lxj.xpopup.interfaces.SimpleCallback (XPopup is not served by the
 * Maven registry): an XPopupCallback whose methods do nothing, for overriding only what is needed.
 */
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public class SimpleCallback implements XPopupCallback {

    @Override
    public void onCreated(BasePopupView popupView) {
    }

    @Override
    public void onShow(BasePopupView popupView) {
    }

    @Override
    public void onDismiss(BasePopupView popupView) {
    }
}
