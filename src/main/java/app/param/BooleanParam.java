package app.param;

import com.obs.services.model.DeleteObjectResult;

/**
 * Adds no state; the value, token and database pass unchanged to DeleteObjectResult.
 */
public class BooleanParam extends DeleteObjectResult{
	public BooleanParam(boolean v, String token, String database) {super(v, token, database);}
}
