/*
 * Mutable record for one item: version, label, path, created and modified times, size, count,
 * directory and read-only flags, and a RecordType of CHANGE or HISTORY. Each field is read and
 * written through a plain getter and setter with no checks.
 */
package app.sync;

public class DocItem {

	public enum RecordType {
		CHANGE, HISTORY;
		/**
		 * Each call returns a new copy of the constants, so changing it never affects other
		 * callers.
		 */
		public static RecordType[] all() { return RecordType.values(); }
	}
	
	
	public int version;
	public String label;
	public String path;
	public long modifiedTime;
	public long createdTime;
	public RecordType type;
	public int count;
	public boolean directory;
	public boolean readOnly;
	public long size;
	
	/**
	 * Fields keep Java defaults until set: 0 for the numbers, false for both flags, null for
	 * label, path and type.
	 */
	public DocItem() {}

	public int getVersion() {return this.version;}

	public String getLabel() {return this.label;}

	public String getPath() {return this.path;}

	public long getModifiedTime() {return this.modifiedTime;}

	public long getCreatedTime() { return this.createdTime; }

	public long getSize() { return this.size; }

	public RecordType getType() {return this.type; }

	public int getCount() { return this.count; }

	public boolean isReadOnly() {return this.readOnly;}

	public boolean isDirectory() {return this.directory;}

	public void setReadOnly(boolean readOnly) {this.readOnly = readOnly;}

	public void setDirectory(boolean directory) {this.directory = directory;}

	public void setVersion(int version) {this.version = version;}

	public void setLabel(String label) {this.label = label;}

	public void setPath(String path) {this.path = path;}

	public void setModifiedTime(long modifiedTime) {this.modifiedTime = modifiedTime;}

	public void setCreatedTime(long createdTime) {this.createdTime = createdTime;}

	public void setSize(long size) {this.size = size;}

	public void setType(RecordType type) {this.type = type;}

	public void setCount(int count) {this.count = count;}
}
