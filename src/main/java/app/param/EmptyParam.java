package app.param;

import com.obs.services.model.ObsObject;

/**
 * Adds no state; it only gives ObsObject a public no-argument constructor.
 */
public class EmptyParam extends ObsObject {
	public EmptyParam() {super();}
}
