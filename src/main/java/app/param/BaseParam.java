package app.param;

import com.obs.services.model.StorageClassEnum;
import com.obs.services.model.PutObjectResult;

/**
 * Adds no state; every argument passes unchanged to PutObjectResult.
 */
public class BaseParam extends PutObjectResult {
	public BaseParam(String fpath, String name , String token, String app, StorageClassEnum vc, String user) {super(fpath, name, token, app, vc, user);}
}
