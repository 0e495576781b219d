package cc.norsavio.aiword;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.db.NorsavioDoc;
import app.db.NorsavioHistoryDoc;
import app.mark.MarkManager;
import app.util.AesCipher;
import cc.norsavio.aiword.activity.AiSlideActivity;
import cc.norsavio.aiword.activity.HomeActivity;
import cc.norsavio.aiword.activity.MarkEditActivity;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.doc.base.activity.HistoryDocActivity;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import common.UserSession;
import stubs.server.StubServer;
import sync.model.DocItem;

import static cc.norsavio.aiword.MarkFixtures.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Background sync of notes, JOBS.md §16: H14, J1–J7, J9 (HomeActivity -> MarkManager -> DataSync). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = {MarkFixtures.RecordingWebView.class, Screens.NumericHosts.class})
public class SyncJobsTest {
    private static final String BACKUPS = "http://backups.data.storage.example/data.mkey/";
    private static final String HISTORY = "http://history.data.storage.example/";

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void services() {
        Screens.bindServices(RuntimeEnvironment.getApplication());
        Screens.androidHostnameVerifier();
    }

    @After
    public void fresh() {
        Screens.freshProcess();
    }

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private static DocDbManager db() {
        return DocDbManager.getInstance(ctx());
    }

    private static File dataFile(String name) {
        return new File(ctx().getFilesDir(), "assets/norsavio/data/data/" + name + ".JSON");
    }

    /** Logs in, starts Home (the sync's subscriber) and saves a new note once in the editor; returns its id. */
    private static long savedNote(String markdown) {
        MarkFixtures.login();
        Robolectric.buildActivity(HomeActivity.class).setup();
        long id = MarkFixtures.newNote();
        MarkEditActivity e = MarkFixtures.open(id, 0).get();
        MarkFixtures.ready("");
        MarkFixtures.save(e, markdown);
        MarkFixtures.awaitRemark(id, null);
        return id;
    }

    /** Opens the note again and saves it with back (a history point). */
    private static void backSave(long id, String before, String after) {
        MarkEditActivity e = MarkFixtures.open(id, 0).get();
        MarkFixtures.ready(before);
        MarkFixtures.back(e, after);
    }

    /** The note's history log object (records encrypted, joined by commas). */
    private static String logText(NorsavioDoc doc) {
        return get(HISTORY + "data.history/" + UserSession.user.getUnionid() + "/" + doc.getName() + ".JSON")[1];
    }

    private static List<String> logRecords(NorsavioDoc doc) {
        List<String> records = new java.util.ArrayList<>();
        for (String item : logText(doc).split(",")) records.add(AesCipher.decrypt(doc.getName(), item));
        return records;
    }

    /** H14, J1, J3: a save is encrypted into a new data file, backed up to storage and recorded on the server (mkey, ver). */
    @Test
    public void saveIsEncryptedBackedUpAndRecorded() throws Exception {
        long id = savedNote("secret text");
        NorsavioDoc doc = db().findDocById(id);
        String mkey = doc.getRemark();
        JSONObject file = new JSONObject(new String(Files.readAllBytes(dataFile(mkey).toPath()), StandardCharsets.UTF_8));
        assertNotEquals("secret text", file.getString("markdown"));
        assertEquals("secret text", AesCipher.decrypt(doc.getName(), file.getString("markdown")));
        assertEquals(1, file.getInt("ver"));
        String[] backup = get(BACKUPS + UserSession.user.getUnionid() + "/" + mkey + ".JSON");
        assertEquals("200", backup[0]);
        assertEquals(file.toString(), new JSONObject(backup[1]).toString());
        JSONObject server = MarkFixtures.serverDoc(doc.getName());
        assertEquals(mkey, server.getString("mkey"));
        assertEquals(1, server.getInt("ver"));
        assertEquals(1, (int) doc.getVersion());
        // Reopened without its working copy, the note shows the decrypted saved copy.
        assertTrue(dataFile(doc.getName()).delete());
        MarkFixtures.open(id, 0);
        MarkFixtures.awaitJs("NorsavioMark.create(" + JSONObject.quote(java.util.Base64.getEncoder().encodeToString("secret text".getBytes(StandardCharsets.UTF_8))));
    }

    /** J4: the next save's backup replaces the old one: the old object and data file are deleted. */
    @Test
    public void nextSaveReplacesTheOldBackup() throws Exception {
        long id = savedNote("first");
        String old = db().findDocById(id).getRemark();
        MarkEditActivity e = MarkFixtures.open(id, 0).get();
        MarkFixtures.ready("first");
        MarkFixtures.save(e, "second");
        String mkey = MarkFixtures.awaitRemark(id, old);
        String uid = UserSession.user.getUnionid();
        assertTrue(Screens.runUntil(() -> "404".equals(get(BACKUPS + uid + "/" + old + ".JSON")[0]), 10000));
        assertEquals("200", get(BACKUPS + uid + "/" + mkey + ".JSON")[0]);
        assertFalse(dataFile(old).exists());
        assertEquals(2, (int) db().findDocById(id).getVersion());
        assertEquals(mkey, MarkFixtures.serverDoc(db().findDocById(id).getName()).getString("mkey"));
    }

    /** J5, J6: saving with back archives the data file as a history version and uploads it (first of every 10) with a log record. */
    @Test
    public void backSaveArchivesAndUploadsHistory() throws Exception {
        long id = savedNote("v1");
        String old = db().findDocById(id).getRemark();
        backSave(id, "v1", "v2");
        String mkey = MarkFixtures.awaitRemark(id, old);
        assertTrue(Screens.runUntil(() -> db().listHistoryDocs(id, 0, 25).size() == 1, 10000));
        NorsavioHistoryDoc h = db().listHistoryDocs(id, 0, 25).get(0);
        assertEquals(mkey, h.getPath());
        assertEquals(2, (long) h.getCount());
        File copy = new File(ctx().getFilesDir(), "assets/norsavio/data/history/" + mkey + ".JSON");
        assertTrue(copy.exists());
        NorsavioDoc doc = db().findDocById(id);
        // Version 2 is not a multiple-of-10-plus-1 version: only the log record goes up, without a file.
        assertTrue(Screens.runUntil(() -> db().findDocInfoByDocId(id).getValue() > 0, 10000));
        List<String> records = logRecords(doc);
        assertEquals(1, records.size());
        JSONObject rec = new JSONObject(records.get(0));
        assertEquals(2, rec.getInt("v"));
        assertFalse(rec.has("m"));
        assertEquals("404", get(HISTORY + "data.mkey/" + UserSession.user.getUnionid() + "/" + mkey + ".JSON")[0]);
    }

    /** J2, J6: a history point of the saved copy (version 1) uploads the history file and a record naming it. */
    @Test
    public void historyPointUploadsFileAndRecord() throws Exception {
        long id = savedNote("point");
        NorsavioDoc doc = db().findDocById(id);
        DocItem item = new DocItem();
        item.setKey(doc.getName());
        item.setType(1);
        item.setAction(DocItem.Action.HISTORY);
        item.setUpload(true);
        item.setVersion(1);
        item.setPosition(7);
        MarkManager.sync(ctx(), item, o -> { });
        assertEquals(doc.getRemark(), db().listHistoryDocs(id, 0, 25).get(0).getPath());
        String uid = UserSession.user.getUnionid();
        assertTrue(Screens.runUntil(() -> "200".equals(get(HISTORY + "data.mkey/" + uid + "/" + doc.getRemark() + ".JSON")[0]), 10000));
        assertTrue(Screens.runUntil(() -> db().findDocInfoByDocId(id).getValue() > 0, 10000));
        JSONObject rec = new JSONObject(logRecords(doc).get(0));
        assertEquals(doc.getRemark(), rec.getString("m"));
        assertEquals(7, rec.getLong("p"));
    }

    /** J7: another phone (no local history) lists the note's versions from the merged server log. */
    @Test
    public void historyLogIsMergedOnAnotherPhone() throws Exception {
        long id = savedNote("a");
        String old = db().findDocById(id).getRemark();
        backSave(id, "a", "b");
        MarkFixtures.awaitRemark(id, old);
        backSave(id, "b", "c");
        NorsavioDoc doc = db().findDocById(id);
        assertTrue(Screens.runUntil(() -> logText(doc).split(",").length == 2 && db().findDocInfoByDocId(id).getValue() == logText(doc).length(), 15000));
        db().ensureHistoryDocDao();
        db().historyDocDao.deleteAll();
        db().setDocInfoValue(id, 0);
        HistoryDocActivity h = MarkFixtures.openHistory(id);
        assertTrue(Screens.runUntil(() -> h.items != null && h.items.size() == 2, 15000));
        assertEquals(logText(doc).length(), (long) db().findDocInfoByDocId(id).getValue());
    }

    /** J9: Home's start removes the images of deleted note content, locally and in storage, then forgets them. */
    @Test
    public void deletedImagesAreCleanedUp() throws Exception {
        MarkFixtures.login();
        long id = MarkFixtures.newNote();
        db().assignDocUser(id);
        String key = db().findDocById(id).getName();
        File net = new File(ctx().getFilesDir(), "assets/norsavio/images/network/a.png");
        File b64 = new File(ctx().getFilesDir(), "assets/norsavio/images/base64/data/b.jpg.BASE64");
        File compress = new File(ctx().getFilesDir(), "assets/norsavio/images/compress/b.jpg");
        for (File f : new File[]{net, b64, compress}) {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[]{1});
        }
        JSONArray ids = new JSONArray().put(new JSONObject().put("key", key).put("ids_key", new JSONArray().put("a.png").put("b.jpg.BASE64")));
        DiskLruCacheUtils.write(ctx(), "img_mark_del_ids_key", ids.toString());
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(Screens.runUntil(() -> "".equals(DiskLruCacheUtils.read(ctx(), "img_mark_del_ids_key")), 15000));
        assertFalse(net.exists() || b64.exists() || compress.exists());
    }

    /** AI6: a synced note, its copies on this phone lost, is loaded back from storage as the AI outline's source. */
    @Test
    public void syncedNoteIsTheAiSource() throws Exception {
        String text = new String(new char[30]).replace("\0", "年度计划回顾");
        long id = savedNote(text);
        MarkFixtures.deleteLocalData();
        DiskLruCacheUtils.write(ctx(), db().findDocById(id).getName(), "");
        android.content.Intent start = new android.content.Intent(ctx(), AiSlideActivity.class).putExtra("folderId", 1L);
        AiSlideActivity a = Robolectric.buildActivity(AiSlideActivity.class, start).setup().get();
        a.findViewById(R.id.ivAiUpload).performClick();
        a.exportView.findViewById(R.id.tvUploadCloudDoc).performClick();
        android.content.Intent pick = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(pick, 10001, new android.content.Intent().putExtra("isCloud", true).putExtra("key", db().findDocById(id).getName()));
        a.findViewById(R.id.ivAiGenerate).performClick();
        assertTrue(Screens.runUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 15000));
        assertEquals(text, shadowOf(a).getNextStartedActivity().getStringExtra("text"));
    }

    /** J1: a change whose working copy is unreadable (cut off) writes no new file and keeps the saved copy. */
    @Test
    public void unreadableWorkingCopyKeepsTheSavedCopy() throws Exception {
        long id = savedNote("kept text");
        NorsavioDoc doc = db().findDocById(id);
        String mkey = doc.getRemark();
        Files.write(dataFile(doc.getName()).toPath(), "{\"markdown\":\"kept".getBytes(StandardCharsets.UTF_8));
        DocItem item = new DocItem();
        item.setKey(doc.getName());
        item.setType(1);
        item.setAction(DocItem.Action.CHANGE);
        item.setVersion(2);
        item.setPosition(System.currentTimeMillis());
        MarkManager.sync(ctx(), item, o -> { });
        assertEquals(mkey, db().findDocById(id).getRemark());
        assertTrue(dataFile(mkey).exists());
        JSONObject file = new JSONObject(new String(Files.readAllBytes(dataFile(mkey).toPath()), StandardCharsets.UTF_8));
        assertEquals("kept text", AesCipher.decrypt(doc.getName(), file.getString("markdown")));
    }
}
