/*
 * Stand-in for XPopup's com.lxj.xpopup.interfaces.XPopupCallback (XPopup is not served by the
 * Maven registry). Only the lifecycle events the app listens to are here.
 */
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public interface XPopupCallback {

    /** Once, after the popup's content has been built and its onCreate() has run. */
    void onCreated(BasePopupView popupView);

    /** Each time the popup has been put on screen. */
    void onShow(BasePopupView popupView);

    /** Each time the popup has been taken off screen. */
    void onDismiss(BasePopupView popupView);
}
