/*
 * Adds nothing to BaseParam: every constructor argument passes straight through to it.
 */
package app.param;

import com.obs.services.model.StorageClassEnum;

public class ExtendedParam extends BaseParam{
	public ExtendedParam(String fpath, String name , String token, String app, StorageClassEnum vc, String user) {super(fpath, name, token, app, vc, user);}
}
