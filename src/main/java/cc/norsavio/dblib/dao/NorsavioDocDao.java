package cc.norsavio.dblib.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;

import app.db.DaoSession;
import app.db.NorsavioDoc;

/** 
 * DAO for table "NORSAVIO_DOC".
*/
public class NorsavioDocDao extends AbstractDao<NorsavioDoc, Long> {

    public static final String TABLENAME = "NORSAVIO_DOC";

    /**
     * Properties of entity NorsavioDoc.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        public final static Property State = new Property(3, int.class, "state", false, "STATE");
        public final static Property Starred = new Property(4, Boolean.class, "starred", false, "STARRED");
        public final static Property Hidden = new Property(5, Boolean.class, "hidden", false, "HIDDEN");
        public final static Property Remark = new Property(6, String.class, "remark", false, "REMARK");
        public final static Property CreateTime = new Property(7, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property ModifyTime = new Property(8, Long.class, "modifyTime", false, "MODIFY_TIME");
        public final static Property Version = new Property(9, Integer.class, "version", false, "VERSION");
        public final static Property FileSize = new Property(10, Long.class, "fileSize", false, "FILE_SIZE");
        public final static Property PageCount = new Property(11, Long.class, "pageCount", false, "PAGE_COUNT");
        public final static Property LastOpenTime = new Property(12, Long.class, "lastOpenTime", false, "LAST_OPEN_TIME");
        public final static Property LastPage = new Property(13, Long.class, "lastPage", false, "LAST_PAGE");
        public final static Property Synced = new Property(14, Boolean.class, "synced", false, "SYNCED");
        public final static Property Summary = new Property(15, String.class, "summary", false, "SUMMARY");
        public final static Property CloudId = new Property(16, Long.class, "cloudId", false, "CLOUD_ID");
        public final static Property CloudVersion = new Property(17, Long.class, "cloudVersion", false, "CLOUD_VERSION");
    }


    public NorsavioDocDao(DaoConfig config) {
        super(config);
    }
    
    public NorsavioDocDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"NORSAVIO_DOC\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PATH\" TEXT," + // 2: path
                "\"STATE\" INTEGER NOT NULL," + // 3: state
                "\"STARRED\" INTEGER," + // 4: starred
                "\"HIDDEN\" INTEGER," + // 5: hidden
                "\"REMARK\" TEXT," + // 6: remark
                "\"CREATE_TIME\" INTEGER," + // 7: createTime
                "\"MODIFY_TIME\" INTEGER," + // 8: modifyTime
                "\"VERSION\" INTEGER," + // 9: version
                "\"FILE_SIZE\" INTEGER," + // 10: fileSize
                "\"PAGE_COUNT\" INTEGER," + // 11: pageCount
                "\"LAST_OPEN_TIME\" INTEGER," + // 12: lastOpenTime
                "\"LAST_PAGE\" INTEGER," + // 13: lastPage
                "\"SYNCED\" INTEGER," + // 14: synced
                "\"SUMMARY\" TEXT," + // 15: summary
                "\"CLOUD_ID\" INTEGER," + // 16: cloudId
                "\"CLOUD_VERSION\" INTEGER);"); // 17: cloudVersion
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NORSAVIO_DOC\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NorsavioDoc entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
        stmt.bindLong(4, entity.getState());

        Boolean starred = entity.getStarred();
        if (starred != null) {
            stmt.bindLong(5, starred ? 1L: 0L);
        }

        Boolean hidden = entity.getHidden();
        if (hidden != null) {
            stmt.bindLong(6, hidden ? 1L: 0L);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(7, remark);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(8, createTime);
        }

        Long modifyTime = entity.getModifyTime();
        if (modifyTime != null) {
            stmt.bindLong(9, modifyTime);
        }

        Integer version = entity.getVersion();
        if (version != null) {
            stmt.bindLong(10, version);
        }

        Long fileSize = entity.getFileSize();
        if (fileSize != null) {
            stmt.bindLong(11, fileSize);
        }

        Long pageCount = entity.getPageCount();
        if (pageCount != null) {
            stmt.bindLong(12, pageCount);
        }

        Long lastOpenTime = entity.getLastOpenTime();
        if (lastOpenTime != null) {
            stmt.bindLong(13, lastOpenTime);
        }

        Long lastPage = entity.getLastPage();
        if (lastPage != null) {
            stmt.bindLong(14, lastPage);
        }

        Boolean synced = entity.getSynced();
        if (synced != null) {
            stmt.bindLong(15, synced ? 1L: 0L);
        }

        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(16, summary);
        }

        Long cloudId = entity.getCloudId();
        if (cloudId != null) {
            stmt.bindLong(17, cloudId);
        }

        Long cloudVersion = entity.getCloudVersion();
        if (cloudVersion != null) {
            stmt.bindLong(18, cloudVersion);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NorsavioDoc entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public NorsavioDoc readEntity(Cursor cursor, int offset) {
        NorsavioDoc entity = new NorsavioDoc( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
            cursor.getInt(offset + 3), // state
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // starred
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // hidden
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // remark
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // createTime
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // modifyTime
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // version
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // fileSize
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // pageCount
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // lastOpenTime
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // lastPage
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // synced
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // summary
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // cloudId
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17) // cloudVersion
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NorsavioDoc entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setState(cursor.getInt(offset + 3));
        entity.setStarred(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setHidden(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setRemark(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreateTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setModifyTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setVersion(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setFileSize(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setPageCount(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setLastOpenTime(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setLastPage(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setSynced(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setSummary(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setCloudId(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setCloudVersion(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(NorsavioDoc entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(NorsavioDoc entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NorsavioDoc entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
