package app.param;

import acl.DownloadResponse;

/**
 * Adds no state; it only gives DownloadResponse a public no-argument constructor.
 */
public class EmptyParam extends DownloadResponse {
	public EmptyParam() {super();}
}
