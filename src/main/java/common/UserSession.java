package common;

import java.util.List;

import cc.norsavio.lib.bean.CategoryBean;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.bean.VipBean;

/**
 * The running app's session: the signed-in user (null when nobody is signed in), the VIP plan list
 * and the template category list, as last loaded from the server or the saved prefs.
 */
public class UserSession {

    public static UserBean user;

    public static List<VipBean> vips;

    public static List<CategoryBean> categories;
}
