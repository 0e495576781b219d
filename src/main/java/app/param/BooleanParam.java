package app.param;

import acl.StatusResult;

/**
 * Adds no state; the value, token and database pass unchanged to StatusResult.
 */
public class BooleanParam extends StatusResult{
	public BooleanParam(boolean v, String token, String database) {super(v, token, database);}
}
