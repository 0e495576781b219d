package sync.model;

/**
 * The sync work item an editor posts on the EventBus after a save; HomeActivity hands it to the
 * sync helper for its doc type (1/5 MarkManager, 3 LoginHelper, 4 SheetSync, 7 ExtraDocSync), and
 * the helper passes it back through ResultCallback.onSuccess once the data file is saved/uploaded.
 */
public class DocItem {

    /**
     * CHANGE: save, back up and sync the edited data. HISTORY: archive the current data file as a
     * history point.
     */
    public enum Action {
        CHANGE, HISTORY
    }

    /** Document key (NorsavioDoc name); also the AES key of the data. */
    private String key;
    /** Document type (NorsavioDoc state): 1/5 markdown, 3 slides, 4 sheet, 7 outline. */
    private int type;
    private Action action;
    /** Upload the backup to the cloud (cloud document). */
    private boolean upload;
    /** Also archive the data file into the history. */
    private boolean history;
    private int version;
    /** Previous version's position, 0 when none. */
    private long prev;
    private long position;
    /** Time of the edit (from the editor's data "timeStamp"), 0 when unknown. */
    private long timeStamp;
    /** Id of the saved data file (files/assets/norsavio/data/data/<mkey>.JSON), set by the sync helper. */
    private String mkey;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public Action getAction() { return action; }
    public void setAction(Action action) { this.action = action; }
    public boolean isUpload() { return upload; }
    public void setUpload(boolean upload) { this.upload = upload; }
    public boolean isHistory() { return history; }
    public void setHistory(boolean history) { this.history = history; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
    public long getPrev() { return prev; }
    public void setPrev(long prev) { this.prev = prev; }
    public long getPosition() { return position; }
    public void setPosition(long position) { this.position = position; }
    public long getTimeStamp() { return timeStamp; }
    public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }
    public String getMkey() { return mkey; }
    public void setMkey(String mkey) { this.mkey = mkey; }
}
