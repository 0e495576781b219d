/*
 * Mutable event holding a key, a DocAction and a DocSource, all null until their setters run.
 */
package app.sync;

public class DocEvent {

	public enum DocAction {
		INSERT,
		UPDATE,
		MOVE,
		ABAN,
		DEL;
		
		/**
		 * values() returns a fresh array on each call, so callers may change the result without
		 * affecting later calls.
		 */
		public static DocAction[] all() { return DocAction.values(); }
	}
	
	public enum DocSource {
		/**
		 * Only two sources exist here, CLOUD and LOCAL. Code that switches on this type covers
		 * these two cases.
		 */
		CLOUD, LOCAL;
		
		public static DocSource[] all() { return DocSource.values(); }
	}
	
	
	public String key;
	public DocAction action;
	public DocSource storage;
	
	public DocEvent() { super(); }
	
	public String getKey() { return this.key; }

	public DocAction getAction() { return this.action; }

	public DocSource getStorage() { return this.storage; }

	public void setKey(String key) { this.key = key; }

	public void setAction(DocAction action) { this.action = action; }

	public void setStorage(DocSource storage) { this.storage = storage; }
}
