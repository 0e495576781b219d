package app.param;

import acl.AccessControl;
import acl.ObjectResult;

/**
 * Adds no state; every argument passes unchanged to ObjectResult.
 */
public class BaseParam extends ObjectResult {
	public BaseParam(String fpath, String name , String token, String app, AccessControl vc, String user) {super(fpath, name, token, app, vc, user);}
}
