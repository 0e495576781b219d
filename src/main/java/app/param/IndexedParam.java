/*
 * ObjectMetadata subclass carrying an index that stays -1 until setIndex is called.
 */
package app.param;

import com.obs.services.model.ObjectMetadata;

public class IndexedParam extends ObjectMetadata{
	public int index = -1;
	public IndexedParam() {super();}
	public void setIndex(int index) {this.index = index;}
}
