/*
 * Stand-in for XPopup's com.lxj.xpopup.enums.PopupAnimation (XPopup is not served by the Maven
 * registry). The stand-in draws no animations; TranslateFromTop makes a popup sit at the top.
 */
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    TranslateFromTop
}
