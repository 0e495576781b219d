/*
 * Persists the app's document library in one SQLite database through greenDAO: remote docs, local
 * docs, their info rows, folders, reading-history entries, saved searches and users. A
 * process-wide singleton opens the database once, and each DAO is fetched lazily from the shared
 * session before first use. The static currentUserId, set by switchUser, scopes listings and
 * stamps ownership: rows owned by 0 or null are shared, and most doc and local-doc update methods
 * claim such a row for the signed-in user. Writes run with no explicit transaction, and each doc
 * or local-doc insert adds a matching info row keyed by the new row id.
 */
package cc.norsavio.dblib.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

import app.db.DaoMaster;
import app.db.DaoSession;
import app.db.NorsavioDoc;
import app.db.NorsavioDocInfo;
import app.db.NorsavioFolder;
import app.db.NorsavioHistoryDoc;
import app.db.NorsavioLocalDoc;
import app.db.NorsavioLocalDocInfo;
import app.db.NorsavioSearch;
import app.db.NorsavioUser;
import app.db.UpgradeHelper;

/**
 * Owns the single greenDAO session for "norsavio_doc.db" and wraps every read and write on users,
 * docs, local docs, folders, history entries and saved searches. Most lookups return null for ids
 * or keys outside their valid range instead of querying.
 * <p>
 * The app.db entities keep their own field names; the values stored in them are:
 * NorsavioDoc name = doc key, path = doc name, state = type, starred = saved/synced flag,
 * hidden = file generated, remark = sha1 (data-file id), createTime = prev, modifyTime = position,
 * fileSize = size (tokens), pageCount = folder id, lastOpenTime = user id, lastPage = server id,
 * cloudId = create time, cloudVersion = update time. NorsavioLocalDoc path = key, state = type,
 * deleted = saved flag, dirty = file generated, hash = sha1, syncTime = user id, lastModified =
 * create time, cloudId = update time. NorsavioDocInfo / NorsavioLocalDocInfo type = book type,
 * title = source key; NorsavioDocInfo folderId = outline id; NorsavioLocalDocInfo visible = remote,
 * summary = file extension, language / category = the last two kdoc slots. NorsavioFolder
 * createTime = server folder id, sortOrder = create time. NorsavioHistoryDoc name = doc name,
 * path = mkey, count = version, readPage = create time. NorsavioUser name = union id.
 * NorsavioSearch time = create time.
 */
public class DocDbManager {

    /**
     * Single shared manager built by getInstance; volatile so the double-checked locking there
     * publishes a fully built object to other threads.
     */
    public static volatile DocDbManager instance;
    /**
     * The Context passed to the first getInstance call, kept as given and reused when
     * getWritableDb has to rebuild the helper.
     */
    public Context context;
    public UpgradeHelper dbHelper;
    public DaoMaster daoMaster;
    /**
     * The one session all DAO fields below are taken from, so every DAO shares its identity cache.
     */
    public DaoSession daoSession;

    /**
     * The DAO fields start null and are filled by the matching ensure method; code must call that
     * method (directly or through a find method that does) before touching one.
     */
    public NorsavioUserDao userDao;
    public NorsavioDocDao docDao;
    public NorsavioDocInfoDao docInfoDao;
    public NorsavioFolderDao folderDao;
    public NorsavioHistoryDocDao historyDocDao;
    public NorsavioLocalDocDao localDocDao;
    public NorsavioLocalDocInfoDao localDocInfoDao;
    public NorsavioSearchDao searchDao;
    /**
     * Row id of the signed-in NorsavioUser, or 0 when no user is signed in; static, so it is
     * shared by all instances and threads and read by every listing and ownership check.
     */
    public static long currentUserId = 0;

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static DocDbManager getInstance(Context context) {
        // The first check avoids locking once the instance exists, and the second, inside the
        // lock, stops two racing threads from each opening the database.
        if (instance == null) {
            synchronized (DocDbManager.class) {
                if (instance == null) {
                    instance = new DocDbManager(context);
                }
            }
        }

        return instance;
    }

    public DocDbManager(Context context) {
        this.context = context;
        // UpgradeHelper is given the database file name and a null cursor factory, so the default
        // cursor is used.
        dbHelper = new UpgradeHelper(context, "norsavio_doc.db", null);
        // Opening the writable database here creates or upgrades the schema during construction,
        // before any DAO is handed out.
        daoMaster = new DaoMaster(getWritableDb());
        daoSession = daoMaster.newSession();

        // Turns on greenDAO's logging of generated SQL and of bound values for every query built
        // from here on.
        QueryBuilder.LOG_SQL = true;
        QueryBuilder.LOG_VALUES = true;
    }

    /**
     * Returns the helper's writable database, rebuilding the helper from the stored context if it
     * has been cleared.
     */
    public final SQLiteDatabase getWritableDb() {
        if (dbHelper == null) {
            dbHelper = new UpgradeHelper(context, "norsavio_doc.db", null);
        }
        return dbHelper.getWritableDatabase();
    }

    /**
     * Maps an external union id to the local user row id. An empty id, or one with no stored user,
     * resets currentUserId to 0, which is the signed-out scope, so addUser must run before
     * switching to a new account.
     */
    public void switchUser(String uid) {
        if (TextUtils.isEmpty(uid)) {
            currentUserId = 0;
        } else {
            NorsavioUser user = findUserByUnionId(uid);
            if (user != null) {
                currentUserId = user.getId();
            } else {
                currentUserId = 0;
            }
        }
    }

    // The root folder has id 1 and is its own parent
    public void ensureRootFolder() {
        // Id 1 is reserved: deleteFolderIfEmpty, moveFolder, renameFolder and updateFolderCloudId
        // all reject ids up to 1, so this folder cannot be removed, moved or renamed.
        Long rootId = 1L;
        // The lookup makes the call idempotent and also runs ensureFolderDao, which the insert
        // below relies on.
        NorsavioFolder folder = findFolderById(rootId);
        if (folder == null) {
            NorsavioFolder root = new NorsavioFolder();
            root.setId(rootId);
            // No user id is set on the root, so listFolders, which filters on the current user id,
            // never returns it.
            root.setName("根目录");
            root.setParentId(rootId);
            // The root is folder 1 on the server too (its server id, read by findFolderByCloudId).
            root.setCreateTime(rootId);
            // Sort order holds the create time, in seconds.
            root.setSortOrder(currentTimeSeconds());
            root.setUpdateTime(currentTimeSeconds());
            folderDao.insert(root);
        }
    }

    /**
     * Each ensure method caches its DAO from daoSession on first call; calling it again is cheap
     * and changes nothing.
     */
    public final void ensureUserDao() {
        if (userDao == null) {
            userDao = daoSession.getNorsavioUserDao();
        }
    }

    public final void ensureDocDao() {
        if (docDao == null) {
            docDao = daoSession.getNorsavioDocDao();
        }
    }

    public final void ensureDocInfoDao() {
        if (docInfoDao == null) {
            docInfoDao = daoSession.getNorsavioDocInfoDao();
        }
    }

    public final void ensureFolderDao() {
        if (folderDao == null) {
            folderDao = daoSession.getNorsavioFolderDao();
        }
    }

    public final void ensureHistoryDocDao() {
        if (historyDocDao == null) {
            historyDocDao = daoSession.getNorsavioHistoryDocDao();
        }
    }

    public final void ensureLocalDocDao() {
        if (localDocDao == null) {
            localDocDao = daoSession.getNorsavioLocalDocDao();
        }
    }

    public final void ensureLocalDocInfoDao() {
        if (localDocInfoDao == null) {
            localDocInfoDao = daoSession.getNorsavioLocalDocInfoDao();
        }
    }

    public final void ensureSearchDao() {
        if (searchDao == null) {
            searchDao = daoSession.getNorsavioSearchDao();
        }
    }

    /**
     * Unix time in whole seconds, the unit used for every create and update time this class
     * writes.
     */
    public final long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Adds a synced doc unless one with the same server id exists; the existing row is returned
     * unchanged, so no field is refreshed.
     */
    public NorsavioDoc saveDoc(String key, String name, int type, String sha1,
                            long lastModifyTime, long syncTime, int version, long size, long folderId,
                            long cloudId, long createTime, long updateTime, String sourceKey, Integer bookType, Long docFolder) {
        // Rejects an empty key or name, a negative folder or time, and any server id below 1; 0 is
        // excluded because findDocByCloudId returns null for it, which would break the duplicate
        // check.
        if (TextUtils.isEmpty(key)
                || TextUtils.isEmpty(name)
                || folderId < 0
                || cloudId < 1
                || createTime < 0
                || updateTime < 0) {
            return null;
        }

        NorsavioDoc doc = findDocByCloudId(cloudId);
        if (doc == null) {
            // Passes status true, so docs saved from the server start with their saved/synced flag
            // set.
            doc = insertDocRecord(key, name, type, sha1, lastModifyTime,
                    syncTime, version, size, folderId, cloudId, createTime, updateTime, true, sourceKey, bookType, docFolder);
        }

        return doc;
    }

    /**
     * Does no validation of its own; insertDoc relies on that to pass a null server id and zero
     * times.
     */
    public NorsavioDoc insertDocRecord(String key, String name, int type,
                                    String sha1, long lastModifyTime, long syncTime,
                                    int version, long size, long folderId, Long cloudId,
                                    long createTime, long updateTime, boolean status,
                                    String sourceKey, Integer bookType, Long docFolder) {
        ensureDocDao();
        NorsavioDoc doc = new NorsavioDoc();
        doc.setName(key);
        doc.setPath(name);
        doc.setState(type);
        doc.setStarred(status);
        doc.setRemark(sha1);
        doc.setCreateTime(lastModifyTime);
        doc.setModifyTime(syncTime);
        doc.setVersion(version);
        doc.setFileSize(size);
        doc.setPageCount(folderId);
        // The new doc is owned by the signed-in user, or by 0 (shared) when nobody is signed in.
        doc.setLastOpenTime(currentUserId >= 0 ? currentUserId : 0);
        doc.setLastPage(cloudId);
        doc.setCloudId(createTime);
        doc.setCloudVersion(updateTime);

        // greenDAO writes the generated row id back into doc on insert, which the check below
        // reads.
        docDao.insert(doc);
        // The info row is only added when the insert produced a positive id to key it by.
        if (doc.getId() > 0) {
            insertDocInfo(doc.getId(), bookType, docFolder, sourceKey);
        }

        return doc;
    }

    /**
     * Creates the single info row for a doc; findDocInfoByDocId later looks it up by docId.
     */
    public NorsavioDocInfo insertDocInfo(long docId, Integer bookType, Long docFolder, String sourceKey) {
        if (docId <= 0) {
            return null;
        }

        ensureDocInfoDao();
        NorsavioDocInfo info = new NorsavioDocInfo();
        info.setDocId(docId);
        info.setType(bookType);
        info.setFolderId(docFolder);
        info.setTitle(sourceKey);
        // Value starts at 0 and changes only through setDocInfoValue.
        info.setValue(0L);
        docInfoDao.insert(info);

        return info;
    }

    // Docs without an owner (user id 0 or null) are listed for every user
    public List<NorsavioDoc> listDocs(long folder, String filter, Boolean starred) {
        // A negative folder yields null rather than an empty list.
        if (folder < 0) {
            return null;
        }

        ensureDocDao();
        List<NorsavioDoc> docs = null;
        // Eight query variants: a signed-in user also sees docs owned by their id; a non-null
        // starred filters on the saved flag; a non-empty filter adds a substring match on the doc
        // name. For example, user 7, folder 3 and filter "ab" returns docs with pageCount 3, a
        // name containing "ab" and an owner of 0, 7 or null. The whereOr group is ANDed with the
        // other conditions.
        if (currentUserId > 0) {
            if (starred != null) {
                if (!TextUtils.isEmpty(filter)) {
                    docs = docDao.queryBuilder()
                            .where(NorsavioDocDao.Properties.PageCount.eq(folder))
                            .where(NorsavioDocDao.Properties.Starred.eq(starred))
                            .where(NorsavioDocDao.Properties.Path.like("%" + filter + "%"))
                            .whereOr(NorsavioDocDao.Properties.LastOpenTime.eq(0),
                                    NorsavioDocDao.Properties.LastOpenTime.eq(currentUserId),
                                    NorsavioDocDao.Properties.LastOpenTime.isNull())
                            .orderDesc(NorsavioDocDao.Properties.CloudVersion)
                            .list();
                } else {
                    docs = docDao.queryBuilder()
                            .where(NorsavioDocDao.Properties.PageCount.eq(folder))
                            .where(NorsavioDocDao.Properties.Starred.eq(starred))
                            .whereOr(NorsavioDocDao.Properties.LastOpenTime.eq(0),
                                    NorsavioDocDao.Properties.LastOpenTime.eq(currentUserId),
                                    NorsavioDocDao.Properties.LastOpenTime.isNull())
                            .orderDesc(NorsavioDocDao.Properties.CloudVersion)
                            .list();
                }
            } else {
                if (!TextUtils.isEmpty(filter)) {
                    docs = docDao.queryBuilder()
                            .where(NorsavioDocDao.Properties.PageCount.eq(folder))
                            .where(NorsavioDocDao.Properties.Path.like("%" + filter + "%"))
                            .whereOr(NorsavioDocDao.Properties.LastOpenTime.eq(0),
                                    NorsavioDocDao.Properties.LastOpenTime.eq(currentUserId),
                                    NorsavioDocDao.Properties.LastOpenTime.isNull())
                            .orderDesc(NorsavioDocDao.Properties.CloudVersion)
                            .list();
                } else {
                    docs = docDao.queryBuilder()
                            .where(NorsavioDocDao.Properties.PageCount.eq(folder))
                            .whereOr(NorsavioDocDao.Properties.LastOpenTime.eq(0),
                                    NorsavioDocDao.Properties.LastOpenTime.eq(currentUserId),
                                    NorsavioDocDao.Properties.LastOpenTime.isNull())
                            .orderDesc(NorsavioDocDao.Properties.CloudVersion)
                            .list();
                }
            }
        } else {
            // When signed out, only shared docs (owner 0 or null) are listed.
            if (starred != null) {
                if (!TextUtils.isEmpty(filter)) {
                    docs = docDao.queryBuilder()
                            .where(NorsavioDocDao.Properties.PageCount.eq(folder))
                            .where(NorsavioDocDao.Properties.Starred.eq(starred))
                            .where(NorsavioDocDao.Properties.Path.like("%" + filter + "%"))
                            .whereOr(NorsavioDocDao.Properties.LastOpenTime.eq(0),
                                    NorsavioDocDao.Properties.LastOpenTime.isNull())
                            .orderDesc(NorsavioDocDao.Properties.CloudVersion)
                            .list();
                } else {
                    docs = docDao.queryBuilder()
                            .where(NorsavioDocDao.Properties.PageCount.eq(folder))
                            .where(NorsavioDocDao.Properties.Starred.eq(starred))
                            .whereOr(NorsavioDocDao.Properties.LastOpenTime.eq(0),
                                    NorsavioDocDao.Properties.LastOpenTime.isNull())
                            .orderDesc(NorsavioDocDao.Properties.CloudVersion)
                            .list();
                }
            } else {
                if (!TextUtils.isEmpty(filter)) {
                    docs = docDao.queryBuilder()
                            .where(NorsavioDocDao.Properties.PageCount.eq(folder))
                            .where(NorsavioDocDao.Properties.Path.like("%" + filter + "%"))
                            .whereOr(NorsavioDocDao.Properties.LastOpenTime.eq(0),
                                    NorsavioDocDao.Properties.LastOpenTime.isNull())
                            .orderDesc(NorsavioDocDao.Properties.CloudVersion)
                            .list();
                } else {
                    docs = docDao.queryBuilder()
                            .where(NorsavioDocDao.Properties.PageCount.eq(folder))
                            .whereOr(NorsavioDocDao.Properties.LastOpenTime.eq(0),
                                    NorsavioDocDao.Properties.LastOpenTime.isNull())
                            .orderDesc(NorsavioDocDao.Properties.CloudVersion)
                            .list();
                }
            }
        }

        return docs;
    }

    /**
     * Same eight-way scoping as listDocs, over local docs: Deleted holds the saved flag, SyncTime
     * the owner and CloudId the update time used for ordering.
     */
    public List<NorsavioLocalDoc> listLocalDocs(long folder, String filter, Boolean starred) {
        if (folder < 0) {
            return null;
        }

        ensureLocalDocDao();
        List<NorsavioLocalDoc> docs = null;
        if (currentUserId > 0) {
            if (starred != null) {
                if (!TextUtils.isEmpty(filter)) {
                    docs = localDocDao.queryBuilder()
                            .where(NorsavioLocalDocDao.Properties.FolderId.eq(folder))
                            .where(NorsavioLocalDocDao.Properties.Deleted.eq(starred))
                            .where(NorsavioLocalDocDao.Properties.Name.like("%" + filter + "%"))
                            .whereOr(NorsavioLocalDocDao.Properties.SyncTime.eq(0),
                                    NorsavioLocalDocDao.Properties.SyncTime.eq(currentUserId),
                                    NorsavioLocalDocDao.Properties.SyncTime.isNull())
                            .orderDesc(NorsavioLocalDocDao.Properties.CloudId)
                            .list();
                } else {
                    docs = localDocDao.queryBuilder()
                            .where(NorsavioLocalDocDao.Properties.FolderId.eq(folder))
                            .where(NorsavioLocalDocDao.Properties.Deleted.eq(starred))
                            .whereOr(NorsavioLocalDocDao.Properties.SyncTime.eq(0),
                                    NorsavioLocalDocDao.Properties.SyncTime.eq(currentUserId),
                                    NorsavioLocalDocDao.Properties.SyncTime.isNull())
                            .orderDesc(NorsavioLocalDocDao.Properties.CloudId)
                            .list();
                }
            } else {
                if (!TextUtils.isEmpty(filter)) {
                    docs = localDocDao.queryBuilder()
                            .where(NorsavioLocalDocDao.Properties.FolderId.eq(folder))
                            .where(NorsavioLocalDocDao.Properties.Name.like("%" + filter + "%"))
                            .whereOr(NorsavioLocalDocDao.Properties.SyncTime.eq(0),
                                    NorsavioLocalDocDao.Properties.SyncTime.eq(currentUserId),
                                    NorsavioLocalDocDao.Properties.SyncTime.isNull())
                            .orderDesc(NorsavioLocalDocDao.Properties.CloudId)
                            .list();
                } else {
                    docs = localDocDao.queryBuilder()
                            .where(NorsavioLocalDocDao.Properties.FolderId.eq(folder))
                            .whereOr(NorsavioLocalDocDao.Properties.SyncTime.eq(0),
                                    NorsavioLocalDocDao.Properties.SyncTime.eq(currentUserId),
                                    NorsavioLocalDocDao.Properties.SyncTime.isNull())
                            .orderDesc(NorsavioLocalDocDao.Properties.CloudId)
                            .list();
                }
            }
        } else {
            if (starred != null) {
                if (!TextUtils.isEmpty(filter)) {
                    docs = localDocDao.queryBuilder()
                            .where(NorsavioLocalDocDao.Properties.FolderId.eq(folder))
                            .where(NorsavioLocalDocDao.Properties.Deleted.eq(starred))
                            .where(NorsavioLocalDocDao.Properties.Name.like("%" + filter + "%"))
                            .whereOr(NorsavioLocalDocDao.Properties.SyncTime.eq(0),
                                    NorsavioLocalDocDao.Properties.SyncTime.isNull())
                            .orderDesc(NorsavioLocalDocDao.Properties.CloudId)
                            .list();
                } else {
                    docs = localDocDao.queryBuilder()
                            .where(NorsavioLocalDocDao.Properties.FolderId.eq(folder))
                            .where(NorsavioLocalDocDao.Properties.Deleted.eq(starred))
                            .whereOr(NorsavioLocalDocDao.Properties.SyncTime.eq(0),
                                    NorsavioLocalDocDao.Properties.SyncTime.isNull())
                            .orderDesc(NorsavioLocalDocDao.Properties.CloudId)
                            .list();
                }
            } else {
                if (!TextUtils.isEmpty(filter)) {
                    docs = localDocDao.queryBuilder()
                            .where(NorsavioLocalDocDao.Properties.FolderId.eq(folder))
                            .where(NorsavioLocalDocDao.Properties.Name.like("%" + filter + "%"))
                            .whereOr(NorsavioLocalDocDao.Properties.SyncTime.eq(0),
                                    NorsavioLocalDocDao.Properties.SyncTime.isNull())
                            .orderDesc(NorsavioLocalDocDao.Properties.CloudId)
                            .list();
                } else {
                    docs = localDocDao.queryBuilder()
                            .where(NorsavioLocalDocDao.Properties.FolderId.eq(folder))
                            .whereOr(NorsavioLocalDocDao.Properties.SyncTime.eq(0),
                                    NorsavioLocalDocDao.Properties.SyncTime.isNull())
                            .orderDesc(NorsavioLocalDocDao.Properties.CloudId)
                            .list();
                }
            }
        }

        return docs;
    }

    /**
     * The Name column holds the doc key. limit(1) keeps unique(), which throws on more than one
     * row, safe when keys repeat; it returns null when none match.
     */
    public NorsavioDoc findDocByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        ensureDocDao();
        return docDao.queryBuilder()
                .where(NorsavioDocDao.Properties.Name.eq(key))
                .limit(1)
                .unique();
    }

    /**
     * The server id is kept in LastPage; non-positive ids are never looked up.
     */
    public NorsavioDoc findDocByCloudId(long cloudId) {
        if (cloudId <= 0) {
            return null;
        }

        ensureDocDao();
        return docDao.queryBuilder()
                .where(NorsavioDocDao.Properties.LastPage.eq(cloudId))
                .limit(1)
                .unique();
    }

    public NorsavioDoc findDocById(long docId) {
        if (docId <= 0) {
            return null;
        }

        ensureDocDao();
        return docDao.queryBuilder()
                .where(NorsavioDocDao.Properties.Id.eq(docId))
                .limit(1)
                .unique();
    }

    /**
     * Matches on both name and type, so a name shared by docs of different types finds only the
     * one with the given type.
     */
    public NorsavioLocalDoc findLocalDocByNameAndType(String name, int type) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        ensureLocalDocDao();
        NorsavioLocalDoc ret = localDocDao.queryBuilder()
                .where(NorsavioLocalDocDao.Properties.Name.eq(name))
                .where(NorsavioLocalDocDao.Properties.State.eq(type))
                .limit(1)
                .unique();
        return ret;
    }

    /**
     * The local doc key lives in the Path column.
     */
    public NorsavioLocalDoc findLocalDocByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        ensureLocalDocDao();
        NorsavioLocalDoc ret = localDocDao.queryBuilder()
                .where(NorsavioLocalDocDao.Properties.Path.eq(key))
                .limit(1)
                .unique();
        return ret;
    }

    public NorsavioLocalDoc findLocalDocById(long id) {
        if (id <= 0) {
            return null;
        }

        ensureLocalDocDao();
        return localDocDao.queryBuilder()
                .where(NorsavioLocalDocDao.Properties.Id.eq(id))
                .limit(1)
                .unique();
    }

    /**
     * The info row is linked by DocId to the local doc's row id, as set in insertLocalDocInfo.
     */
    public NorsavioLocalDocInfo findLocalDocInfo(long docId) {
        if (docId <= 0) {
            return null;
        }

        ensureLocalDocInfoDao();
        NorsavioLocalDocInfo info = localDocInfoDao.queryBuilder()
                .where(NorsavioLocalDocInfoDao.Properties.DocId.eq(docId))
                .limit(1)
                .unique();

        return info;
    }

    /**
     * sync true returns the user's folders bound to a server id (CreateTime set); false returns
     * those not yet bound. Both need a signed-in user, else null, and list newest update first.
     */
    public List<NorsavioFolder> listFolders(boolean sync) {
        if (currentUserId <= 0) {
            return null;
        }

        ensureFolderDao();
        List<NorsavioFolder> folders;
        if (sync) {
            folders = folderDao.queryBuilder()
                    .where(NorsavioFolderDao.Properties.UserId.eq(currentUserId))
                    .where(NorsavioFolderDao.Properties.CreateTime.isNotNull())
                    .orderDesc(NorsavioFolderDao.Properties.UpdateTime)
                    .list();
        } else {
            folders = folderDao.queryBuilder()
                    .where(NorsavioFolderDao.Properties.UserId.eq(currentUserId))
                    .where(NorsavioFolderDao.Properties.CreateTime.isNull())
                    .orderDesc(NorsavioFolderDao.Properties.UpdateTime)
                    .list();
        }
        return folders;
    }

    public NorsavioFolder findFolderByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        ensureFolderDao();
        NorsavioFolder folder = null;

        // When signed out, the name is matched across every user's folders and the first match is
        // returned.
        if (currentUserId <= 0) {
            folder = folderDao.queryBuilder()
                    .where(NorsavioFolderDao.Properties.Name.eq(name))
                    .limit(1)
                    .unique();
        } else {
            folder = folderDao.queryBuilder()
                    .where(NorsavioFolderDao.Properties.Name.eq(name))
                    .where(NorsavioFolderDao.Properties.UserId.eq(currentUserId))
                    .limit(1)
                    .unique();
        }

        return folder;
    }

    public NorsavioFolder findFolderById(long folderId) {
        // Id 0 is still queried; only negative ids return null.
        if (folderId < 0) {
            return null;
        }

        ensureFolderDao();
        NorsavioFolder ret = folderDao.queryBuilder()
                .where(NorsavioFolderDao.Properties.Id.eq(folderId))
                .limit(1)
                .unique();

        return ret;
    }

    public NorsavioFolder findFolderByCloudId(long cloudId) {
        // The server folder id is kept in CreateTime; id 1 finds the root, which ensureRootFolder
        // binds to 1.
        if (cloudId < 0) {
            return null;
        }

        ensureFolderDao();
        NorsavioFolder ret = folderDao.queryBuilder()
                .where(NorsavioFolderDao.Properties.CreateTime.eq(cloudId))
                .limit(1)
                .unique();
        return ret;
    }

    /**
     * Returns up to the 15 newest searches of one type, by time, and prunes the rest of that type
     * from the table as a side effect.
     */
    public List<NorsavioSearch> listSearches(int type) {
        ensureSearchDao();
        List<NorsavioSearch> ss = searchDao.queryBuilder()
                .where(NorsavioSearchDao.Properties.Type.eq(type))
                .orderDesc(NorsavioSearchDao.Properties.Time)
                .limit(15)
                .list();
        // Drop searches older than the 15th most recent one
        if (ss != null && ss.size() >= 15) {
            // The bulk delete does not detach cached entities, so objects already loaded through
            // the session stay in memory.
            searchDao.queryBuilder()
                    .where(NorsavioSearchDao.Properties.Time.lt(ss.get(14).getTime()),
                            NorsavioSearchDao.Properties.Type.eq(type))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }
        return ss;
    }

    /**
     * Clears the whole search history of one type in a single bulk delete.
     */
    public void deleteSearchesByType(int type) {
        ensureSearchDao();
        searchDao.queryBuilder()
                .where(NorsavioSearchDao.Properties.Type.eq(type))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    public NorsavioHistoryDoc findHistoryDocById(long id) {
        if (id <= 0) {
            return null;
        }

        ensureHistoryDocDao();
        return historyDocDao.queryBuilder()
                .where(NorsavioHistoryDocDao.Properties.Id.eq(id))
                .limit(1)
                .unique();
    }

    /**
     * Finds the newest history entry of a doc created at or before createTime that has a non-empty
     * mkey. For example, entries at 100, 200 and 300 with createTime 250 give the one at 200,
     * provided its mkey is set.
     */
    public NorsavioHistoryDoc findLatestHistoryDoc(long docId, long createTime) {
        if (docId <= 0 || createTime <= 0) {
            return null;
        }

        ensureHistoryDocDao();
        return historyDocDao.queryBuilder()
                .where(NorsavioHistoryDocDao.Properties.DocId.eq(docId),
                        NorsavioHistoryDocDao.Properties.ReadPage.le(createTime),
                        NorsavioHistoryDocDao.Properties.Path.isNotNull(),
                        NorsavioHistoryDocDao.Properties.Path.notEq(""))
                .orderDesc(NorsavioHistoryDocDao.Properties.ReadPage)
                .limit(1)
                .unique();
    }

    /**
     * A doc and position pair identifies one history entry; addHistoryDoc uses this lookup to
     * avoid adding a second one.
     */
    public NorsavioHistoryDoc findHistoryDoc(long docId, long position) {
        if (docId <= 0 || position < 0) {
            return null;
        }

        ensureHistoryDocDao();
        return historyDocDao.queryBuilder()
                .where(NorsavioHistoryDocDao.Properties.DocId.eq(docId))
                .where(NorsavioHistoryDocDao.Properties.Position.eq(position))
                .limit(1)
                .unique();
    }

    /**
     * Adds a user keyed by union id, or returns the stored one unchanged, so nickname, avatar and
     * type are not refreshed. It does not switch to that user.
     */
    public NorsavioUser addUser(String unionId, String nickname, String avatar, int type) {
        if (TextUtils.isEmpty(unionId)) {
            return null;
        }

        NorsavioUser user = findUserByUnionId(unionId);
        if (user == null) {
            user = new NorsavioUser();
            user.setName(unionId);
            user.setAvatar(avatar);
            user.setNickname(nickname);
            user.setType(type);
            // userDao is already fetched here because findUserByUnionId ran ensureUserDao before
            // querying.
            userDao.insert(user);
        }

        return user;
    }

    public NorsavioUser findUserByUnionId(String unionId) {
        if (TextUtils.isEmpty(unionId)) {
            return null;
        }

        ensureUserDao();
        return userDao.queryBuilder()
                .where(NorsavioUserDao.Properties.Name.eq(unionId))
                .limit(1)
                .unique();
    }

    public NorsavioUser findUserById(long userId) {
        if (userId <= 0) {
            return null;
        }

        ensureUserDao();
        return userDao.queryBuilder()
                .where(NorsavioUserDao.Properties.Id.eq(userId))
                .limit(1)
                .unique();
    }

    /**
     * Removes only the doc row; its info row and history entries are left in place. Returns false
     * for a non-positive id or one with no row.
     */
    public Boolean deleteDoc(long docId) {
        if (docId <= 0) {
            return false;
        }

        NorsavioDoc doc = findDocById(docId);
        if (doc != null) {
            // docDao is fetched by the findDocById call above, which runs before this delete.
            docDao.queryBuilder()
                    .where(NorsavioDocDao.Properties.Id.eq(docId))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            return true;
        }

        return false;
    }

    /**
     * Removes only the local doc row; its info row is left in place.
     */
    public Boolean deleteLocalDoc(long localId) {
        if (localId <= 0) {
            return false;
        }

        NorsavioLocalDoc local = findLocalDocById(localId);
        if (local != null) {
            localDocDao.queryBuilder()
                    .where(NorsavioLocalDocDao.Properties.Id.eq(localId))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            return true;
        }

        return false;
    }

    /**
     * Deletes a folder only when no doc or local doc lists it; ids up to 1, including the root,
     * are refused.
     */
    public Boolean deleteFolderIfEmpty(long folderId) {
        if (folderId <= 1) {
            return false;
        }

        NorsavioFolder folder = findFolderById(folderId);
        if (folder != null) {
            // Emptiness is judged through listDocs and listLocalDocs, so only docs visible to the
            // current user (their own or shared) are counted. Child folders are not checked.
            List<NorsavioDoc> docs = listDocs(folderId, null, null);
            List<NorsavioLocalDoc> locals = listLocalDocs(folderId, null, null);
            if (docs == null || docs.size() == 0) {
                if (locals == null || locals.size() == 0) {
                    folderDao.queryBuilder()
                            .where(NorsavioFolderDao.Properties.Id.eq(folderId))
                            .buildDelete()
                            .executeDeleteWithoutDetachingEntities();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Claims an unowned local doc for the signed-in user; if it already has an owner or nobody is
     * signed in, nothing is written and the row is returned as read.
     */
    public NorsavioLocalDoc assignLocalDocUserIfUnset(long localId) {
        if (localId <= 0) {
            return null;
        }

        NorsavioLocalDoc local = findLocalDocById(localId);
        if (local != null && (local.getSyncTime() == null
                || local.getSyncTime() == 0)) {
            if (currentUserId > 0) {
                local.setSyncTime(currentUserId);
                localDocDao.update(local);
            }
        }
        return local;
    }

    /**
     * Sets the local doc's file-generated flag (kept in Dirty). Unlike setLocalDocSynced, its
     * update time is left as is.
     */
    public NorsavioLocalDoc setLocalDocFlag(long localId, Boolean starred) {
        if (localId <= 0) {
            return null;
        }

        NorsavioLocalDoc local = findLocalDocById(localId);
        if (local != null) {
            local.setDirty(starred);
            // The shared ownership step repeated across the setters: a row owned by 0 or null is
            // claimed by the signed-in user in the same update.
            if (currentUserId > 0 && (local.getSyncTime() == null
                    || local.getSyncTime() == 0)) {
                local.setSyncTime(currentUserId);
            }
            localDocDao.update(local);
        }
        return local;
    }

    /**
     * Sets the saved flag (kept in Deleted) and stamps the update time, so the doc moves to the
     * top of listLocalDocs.
     */
    public NorsavioLocalDoc setLocalDocSynced(long localId, Boolean synced) {
        if (localId <= 0) {
            return null;
        }

        NorsavioLocalDoc local = findLocalDocById(localId);
        if (local != null) {
            local.setDeleted(synced);
            local.setCloudId(currentTimeSeconds());
            if (currentUserId > 0 && (local.getSyncTime() == null
                    || local.getSyncTime() == 0)) {
                local.setSyncTime(currentUserId);
            }
            localDocDao.update(local);
        }
        return local;
    }

    /**
     * Writes text into the info row's Summary column; nothing happens when the local doc has no
     * info row.
     */
    public NorsavioLocalDocInfo setLocalDocInfoText(long localId, String text) {
        if (localId <= 0) {
            return null;
        }

        // findLocalDocInfo runs ensureLocalDocInfoDao whenever localId is positive, so
        // localDocInfoDao is set before the update below.
        NorsavioLocalDocInfo info = findLocalDocInfo(localId);
        if (info != null) {
            info.setSummary(text);
            localDocInfoDao.update(info);
        }
        return info;
    }

    /**
     * Stores userId on the info row as given, including null.
     */
    public NorsavioLocalDocInfo setLocalDocInfoUser(long localId, Long userId) {
        if (localId <= 0) {
            return null;
        }
        NorsavioLocalDocInfo info = findLocalDocInfo(localId);
        if (info != null) {
            info.setUserId(userId);
            localDocInfoDao.update(info);
        }
        return info;
    }

    /**
     * Overwrites all five descriptive fields at once; a null argument clears its field.
     */
    public NorsavioLocalDocInfo updateLocalDocInfo(long localId, String author, String publisher,
                                                String edition, String reliable, String isbn) {
        if (localId <= 0) {
            return null;
        }
        NorsavioLocalDocInfo info = findLocalDocInfo(localId);
        if (info != null) {
            info.setPublisher(publisher);
            info.setEdition(edition);
            info.setAuthor(author);
            // reliable and isbn go into the Language and Category columns, the last two kdoc
            // slots.
            info.setLanguage(reliable);
            info.setCategory(isbn);
            localDocInfoDao.update(info);
        }
        return info;
    }

    /**
     * No id check here: findDocInfoByDocId queries any id and returns null when there is no info
     * row.
     */
    public NorsavioDocInfo setDocInfoValue(long docId, long value) {
        NorsavioDocInfo info = findDocInfoByDocId(docId);
        if (info != null) {
            info.setValue(value);
            docInfoDao.update(info);
        }
        return info;
    }

    public NorsavioDocInfo setDocInfoExtra(long docId, Long extra) {
        NorsavioDocInfo info = findDocInfoByDocId(docId);
        if (info != null) {
            info.setExtra(extra);
            docInfoDao.update(info);
        }
        return info;
    }

    /**
     * Unlike the other finders, any docId is queried, including 0 or negative ones, which simply
     * match nothing.
     */
    public NorsavioDocInfo findDocInfoByDocId(long docId) {
        ensureDocInfoDao();
        return docInfoDao.queryBuilder()
                .where(NorsavioDocInfoDao.Properties.DocId.eq(docId))
                .limit(1)
                .unique();
    }

    /**
     * Re-parents a folder below parentFolderId and stamps its update time. The root cannot be
     * moved, and the parent id is not looked up, so any positive id is stored.
     */
    public NorsavioFolder moveFolder(long folderId, long parentFolderId) {
        if (folderId <= 1 || parentFolderId <= 0) {
            return null;
        }

        NorsavioFolder folder = findFolderById(folderId);
        if (folder != null) {
            folder.setParentId(parentFolderId);
            folder.setUpdateTime(currentTimeSeconds());
            folderDao.update(folder);
        }

        return folder;
    }

    /**
     * Renaming is refused for the root and for an empty name; the update time is refreshed so the
     * folder sorts first in listFolders.
     */
    public NorsavioFolder renameFolder(long folderId, String name) {
        if (TextUtils.isEmpty(name)
                || folderId <= 1) {
            return null;
        }

        NorsavioFolder folder = findFolderById(folderId);
        if (folder != null) {
            folder.setName(name);
            folder.setUpdateTime(currentTimeSeconds());
            folderDao.update(folder);
        }
        return folder;
    }

    /**
     * Binds a local folder to its server folder id, which findFolderByCloudId and listFolders
     * read. Folder ids up to 1, which includes the root, are not bound.
     */
    public NorsavioFolder updateFolderCloudId(long folderId, long cloudId) {
        if (folderId <= 1 || cloudId < 0) {
            return null;
        }

        // Id 0 is accepted by the server-id check above, and binding to it still sets CreateTime,
        // so the folder counts as synced in listFolders.
        NorsavioFolder folder = findFolderById(folderId);
        if (folder != null) {
            folder.setCreateTime(cloudId);
            folder.setUpdateTime(currentTimeSeconds());
            folderDao.update(folder);
        }
        return folder;
    }

    /**
     * Keyword and type together identify one saved search.
     */
    public NorsavioSearch findSearch(String what, int type) {
        if (TextUtils.isEmpty(what)) {
            return null;
        }

        ensureSearchDao();
        return searchDao.queryBuilder()
                .where(NorsavioSearchDao.Properties.Keyword.eq(what),
                        NorsavioSearchDao.Properties.Type.eq(type))
                .limit(1)
                .unique();
    }

    /**
     * Inserts a new search or refreshes the time of an existing one, which moves it to the top of
     * listSearches.
     */
    public NorsavioSearch saveSearch(String what, int type) {
        if (TextUtils.isEmpty(what)) {
            return null;
        }

        NorsavioSearch ss = findSearch(what, type);
        if (ss == null) {
            ss = new NorsavioSearch();
            ss.setTime(currentTimeSeconds());
            ss.setType(type);
            ss.setKeyword(what);
            // searchDao is set here because findSearch ran ensureSearchDao for the non-empty
            // keyword checked above.
            searchDao.insert(ss);
        } else {
            ss.setTime(currentTimeSeconds());
            searchDao.update(ss);
        }

        return ss;
    }

    /**
     * Replaces the history entry's mkey (kept in Path); an empty or null mkey hides the entry from
     * findLatestHistoryDoc.
     */
    public NorsavioHistoryDoc setHistoryDocKey(long historyDocId, String mkey) {
        if (historyDocId <= 0) {
            return null;
        }

        NorsavioHistoryDoc hd = findHistoryDocById(historyDocId);
        if (hd != null) {
            hd.setPath(mkey);
            historyDocDao.update(hd);
        }
        return hd;
    }

    /**
     * Renames a local doc and stamps its update time; a non-positive id returns null through
     * findLocalDocById.
     */
    public NorsavioLocalDoc renameLocalDoc(long localId, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        NorsavioLocalDoc local = findLocalDocById(localId);
        if (local != null) {
            local.setName(name);
            local.setCloudId(currentTimeSeconds());
            if (currentUserId > 0 && (local.getSyncTime() == null
                    || local.getSyncTime() == 0)) {
                local.setSyncTime(currentUserId);
            }
            localDocDao.update(local);
        }
        return local;
    }

    // Folder ids 0 and -1 are accepted without a folder record
    public NorsavioLocalDoc moveLocalDocToFolder(long localId, long folderId) {
        if (folderId < -1 || localId <= 0) {
            return null;
        }

        NorsavioLocalDoc local = findLocalDocById(localId);
        // Positive ids are looked up; 0 and -1 skip the lookup, leaving folder null.
        NorsavioFolder folder = folderId > 0 ? findFolderById(folderId) : null;
        if (local != null) {
            if (folder == null
                    && folderId != 0
                    && folderId != -1) {
                return local;
            }
            local.setFolderId(folderId);
            local.setCloudId(currentTimeSeconds());
            if (currentUserId > 0 && (local.getSyncTime() == null
                    || local.getSyncTime() == 0)) {
                local.setSyncTime(currentUserId);
            }
            localDocDao.update(local);
        }
        return local;
    }

    /**
     * Renames a doc (the name lives in Path) and stamps its update time so it lists first.
     */
    public NorsavioDoc renameDoc(long docId, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        NorsavioDoc doc = findDocById(docId);
        if (doc != null) {
            doc.setPath(name);
            doc.setCloudVersion(currentTimeSeconds());
            if (currentUserId > 0 && (doc.getLastOpenTime() == null
                    || doc.getLastOpenTime() == 0)) {
                doc.setLastOpenTime(currentUserId);
            }
            docDao.update(doc);
        }
        return doc;
    }

    /**
     * docId is unboxed into findDocById's long parameter, so it must not be null. Version 0 is
     * allowed; a negative version or an empty sha1 returns null.
     */
    public NorsavioDoc updateDocSha1(Long docId, String sha1, int version) {
        if (TextUtils.isEmpty(sha1) || version < 0) {
            return null;
        }

        NorsavioDoc doc = findDocById(docId);
        if (doc != null) {
            doc.setRemark(sha1);
            doc.setVersion(version);
            doc.setCloudVersion(currentTimeSeconds());
            if (currentUserId > 0 && (doc.getLastOpenTime() == null
                    || doc.getLastOpenTime() == 0)) {
                doc.setLastOpenTime(currentUserId);
            }
            docDao.update(doc);
        }
        return doc;
    }

    /**
     * Sets the saved/synced flag (kept in Starred) and stamps the update time.
     */
    public NorsavioDoc setDocFlag(long docId, Boolean starred) {
        NorsavioDoc doc = findDocById(docId);
        if (doc != null) {
            doc.setStarred(starred);
            doc.setCloudVersion(currentTimeSeconds());
            if (currentUserId > 0 && (doc.getLastOpenTime() == null
                    || doc.getLastOpenTime() == 0)) {
                doc.setLastOpenTime(currentUserId);
            }
            docDao.update(doc);
        }
        return doc;
    }

    /**
     * Writes the prev and position values (kept in CreateTime and ModifyTime); the update time is
     * not changed, so list order stays the same.
     */
    public NorsavioDoc updateDocTimes(long docId, long lastModifyTime, long syncTime) {
        NorsavioDoc doc = findDocById(docId);
        if (doc != null) {
            doc.setCreateTime(lastModifyTime);
            doc.setModifyTime(syncTime);
            if (currentUserId > 0 && (doc.getLastOpenTime() == null
                    || doc.getLastOpenTime() == 0)) {
                doc.setLastOpenTime(currentUserId);
            }
            docDao.update(doc);
        }
        return doc;
    }

    /**
     * Sets the file-generated flag, kept in Hidden, without touching the update time.
     */
    public NorsavioDoc setDocFlagAndUser(long docId, Boolean starred) {
        NorsavioDoc doc = findDocById(docId);
        if (doc != null) {
            doc.setHidden(starred);
            if (currentUserId > 0 && (doc.getLastOpenTime() == null
                    || doc.getLastOpenTime() == 0)) {
                doc.setLastOpenTime(currentUserId);
            }
            docDao.update(doc);
        }
        return doc;
    }

    /**
     * Stores the size, counted in tokens, in FileSize; the update time is not changed.
     */
    public NorsavioDoc setDocSize(long docId, long size) {
        NorsavioDoc doc = findDocById(docId);
        if (doc != null) {
            doc.setFileSize(size);
            if (currentUserId > 0 && (doc.getLastOpenTime() == null
                    || doc.getLastOpenTime() == 0)) {
                doc.setLastOpenTime(currentUserId);
            }
            docDao.update(doc);
        }
        return doc;
    }

    /**
     * Claims an unowned doc for the signed-in user; already-owned docs, or a signed-out state,
     * cause no write.
     */
    public NorsavioDoc assignDocUser(long docId) {
        NorsavioDoc doc = findDocById(docId);
        if (doc != null) {
            if (doc.getLastOpenTime() == null
                    || doc.getLastOpenTime() == 0) {
                if (currentUserId > 0) {
                    doc.setLastOpenTime(currentUserId);
                    docDao.update(doc);
                }
            }
        }
        return doc;
    }

    // Folder ids 0 and -1 are accepted without a folder record
    public NorsavioDoc moveDocToFolder(long docId, long folderId) {
        if (folderId < -1) {
            return null;
        }

        NorsavioDoc doc = findDocById(docId);
        NorsavioFolder folder = folderId > 0 ? findFolderById(folderId) : null;
        if (doc != null) {
            if (folder == null
                    && folderId != 0
                    && folderId != -1) {
                return doc;
            }
            // The folder id is kept in PageCount, the column listDocs filters on.
            doc.setPageCount(folderId);
            doc.setCloudVersion(currentTimeSeconds());
            if (currentUserId > 0 && (doc.getLastOpenTime() == null
                    || doc.getLastOpenTime() == 0)) {
                doc.setLastOpenTime(currentUserId);
            }
            docDao.update(doc);
        }
        return doc;
    }

    /**
     * Rebinds the doc to a server id, kept in LastPage. Id 0 is accepted here, but
     * findDocByCloudId never looks up 0, so such a doc cannot be found by server id.
     */
    public NorsavioDoc setDocCloudId(long docId, long cloudId) {
        if (cloudId < 0) {
            return null;
        }

        NorsavioDoc doc = findDocById(docId);
        if (doc != null) {
            doc.setLastPage(cloudId);
            doc.setCloudVersion(currentTimeSeconds());
            if (currentUserId > 0 && (doc.getLastOpenTime() == null
                    || doc.getLastOpenTime() == 0)) {
                doc.setLastOpenTime(currentUserId);
            }
            docDao.update(doc);
        }
        return doc;
    }

    /**
     * Returns null when no user is signed in, so folders always have an owner. cloudId is the
     * server folder id (kept in createTime, where findFolderByCloudId looks); a null or
     * non-positive one leaves it unset. updateTime starts equal to createTime.
     */
    public NorsavioFolder createFolder(String name, Long cloudId, long createTime) {
        if (currentUserId <= 0) {
            return null;
        }

        // The new folder gets no parent id here; moveFolder is what sets ParentId.
        ensureFolderDao();
        NorsavioFolder folder = new NorsavioFolder();
        folder.setName(name);
        folder.setUserId(currentUserId);
        if (cloudId != null && cloudId > 0) {
            folder.setCreateTime(cloudId);
        }
        folder.setSortOrder(createTime);
        folder.setUpdateTime(createTime);

        // greenDAO fills in the generated id on the returned folder.
        folderDao.insert(folder);
        return folder;
    }

    /**
     * Creates the single info row for a local doc, which findLocalDocInfo later finds by DocId.
     */
    public NorsavioLocalDocInfo insertLocalDocInfo(long localId, Integer bookType, String sourceKey,
                                                boolean remote, String publisher, String edition,
                                                String author, String reliable, String isbn, String text) {
        if (localId <= 0) {
            return null;
        }

        ensureLocalDocInfoDao();
        NorsavioLocalDocInfo info = new NorsavioLocalDocInfo();
        info.setDocId(localId);
        info.setType(bookType);
        info.setTitle(sourceKey);
        // The remote flag is kept in Visible.
        info.setVisible(remote);
        info.setPublisher(publisher);
        info.setEdition(edition);
        info.setAuthor(author);
        info.setLanguage(reliable);
        info.setCategory(isbn);
        info.setSummary(text);
        localDocInfoDao.insert(info);
        return info;
    }

    /**
     * Adds a local doc row and its info row; like insertDocRecord it does no validation, so
     * callers pass checked values.
     */
    public NorsavioLocalDoc insertLocalDocRecord(String key, String name, int type, String sha1,
                                              long size, long folderId,
                                              long createTime, long updateTime, boolean status,
                                              String sourceKey, Integer bookType, boolean remote,
                                              String publisher, String edition, String author,
                                              String reliable, String isbn, String text) {
        ensureLocalDocDao();
        NorsavioLocalDoc local = new NorsavioLocalDoc();
        local.setPath(key);
        local.setName(name);
        local.setState(type);
        local.setDeleted(status);
        local.setHash(sha1);
        local.setSize(size);
        local.setFolderId(folderId);
        // Owned by the signed-in user, or 0 (shared) when nobody is signed in.
        local.setSyncTime(currentUserId >= 0 ? currentUserId : 0);
        local.setLastModified(createTime);
        // The CloudId column holds the update time, the field listLocalDocs sorts on.
        local.setCloudId(updateTime);
        localDocDao.insert(local);
        // The info row is added only once the insert has written back a positive id.
        if (local.getId() > 0) {
            insertLocalDocInfo(local.getId(), bookType, sourceKey, remote, publisher,
                    edition, author, reliable, isbn, text);
        }
        return local;
    }

    /**
     * Creates a doc not yet on the server: no sha1, zero prev, position and version, a null server
     * id, the saved flag false, and create and update times both set to now. Returns the new row
     * id, or -1.
     */
    public long insertDoc(String key, String name, int type, long size,
                          long folderId, Integer bookType, Long docFolder) {

        NorsavioDoc doc = insertDocRecord(key, name, type, null, 0,
                0, 0, size, folderId, null, currentTimeSeconds(), currentTimeSeconds(),
                false, null, bookType, docFolder);

        return doc != null ? doc.getId() : -1;
    }

    /**
     * Shorthand for insertDoc with size 0 and no book type or outline id.
     */
    public long createDoc(String key, String name, int type, long folderId) {
        return insertDoc(key, name, type, 0, folderId, null, null);
    }

    /**
     * Creates a local doc with both times set to now, the saved flag false and no descriptive
     * info. Returns its row id, or -1.
     */
    public long insertLocalDoc(String key, String name, int type, long size,
                               long folderId, Integer bookType, boolean remote) {

        NorsavioLocalDoc local = insertLocalDocRecord(key, name, type, null,
                size, folderId, currentTimeSeconds(), currentTimeSeconds(), false,
                null, bookType, remote, null, null, null, null, null, null);

        return local != null ? local.getId() : -1;
    }

    /**
     * Shorthand for insertLocalDoc with size 0 and no book type.
     */
    public long createLocalDoc(String key, String name, int type,
                               long folderId, boolean remote) {
        return insertLocalDoc(key, name, type, 0, folderId, null, remote);
    }

    /**
     * A local doc created with the remote flag set to true.
     */
    public long createCloudDoc(String key, String name, int type, long folderId) {
        return createLocalDoc(key, name, type, folderId, true);
    }

    /**
     * Adds at most one history entry per doc and position; an existing entry is returned
     * unchanged, so a new name, mkey or version is not stored.
     */
    public NorsavioHistoryDoc addHistoryDoc(String name, String mkey, long position,
                                         int version, long createTime, long docId) {

        NorsavioHistoryDoc hd = findHistoryDoc(docId, position);
        if (hd == null) {
            ensureHistoryDocDao();
            hd = new NorsavioHistoryDoc();
            hd.setName(name);
            hd.setPath(mkey);
            hd.setPosition(position);
            // The version is widened to long because the Count column holds it.
            hd.setCount((long) version);
            hd.setDocId(docId);
            // ReadPage holds the create time, the column findLatestHistoryDoc and listHistoryDocs
            // order by.
            hd.setReadPage(createTime);
            historyDocDao.insert(hd);
        }

        return hd;
    }

    /**
     * Pages through a doc's history newest first by create time. For example, skip 20 and limit 10
     * return the 21st to 30th newest entries. Invalid arguments give null instead of an empty
     * list.
     */
    public List<NorsavioHistoryDoc> listHistoryDocs(long docId, int skip, int limit) {
        if (docId > 0 && skip >= 0 && limit > 0) {
            ensureHistoryDocDao();
            List<NorsavioHistoryDoc> histories = historyDocDao.queryBuilder()
                    .where(NorsavioHistoryDocDao.Properties.DocId.eq(docId))
                    .orderDesc(NorsavioHistoryDocDao.Properties.ReadPage)
                    .offset(skip)
                    .limit(limit)
                    .list();
            return histories;
        } else {
            return null;
        }
    }

}
