/*
 * Stand-in for XPopup's com.lxj.xpopup.core.PopupInfo (XPopup is not served by the Maven
 * registry): the options an XPopup.Builder collects and hands to the popup it builds.
 */
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class PopupInfo {
    /** Back key closes the popup. */
    public boolean dismissOnBackPressed = true;
    /** A tap outside the popup's content closes it. */
    public boolean dismissOnTouchOutside = true;
    /** Confirm buttons close the popup after telling their listener. */
    public boolean autoDismiss = true;
    /** Dim the screen behind the popup. */
    public boolean hasShadowBg = true;
    /** Focus the first text field and raise the keyboard once shown. */
    public boolean autoOpenSoftInput = false;
    /** Accepted; the stand-in has no drag gesture. */
    public boolean enableDrag = true;
    /** Resize the popup's window when the keyboard opens. */
    public boolean moveUpToKeyboard = true;
    /** Forget these options (and the callback) once the popup is dismissed. */
    public boolean isDestroyOnDismiss = false;
    /** Put the popup over the activity's decor view instead of in a dialog window. */
    public boolean isViewMode = false;
    /** Anchor for popups placed relative to a view (PartShadowPopupView). */
    public View atView;
    public PopupAnimation popupAnimation;
    public XPopupCallback xPopupCallback;
}
