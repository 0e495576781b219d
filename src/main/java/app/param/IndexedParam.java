package app.param;

import acl.ObjectMetadataResult;

public class IndexedParam extends ObjectMetadataResult{
	/**
	 * Stays -1 until setIndex is called; it is not set anywhere else here.
	 */
	public int index = -1;
	public IndexedParam() {super();}
	public void setIndex(int index) {this.index = index;}
}
