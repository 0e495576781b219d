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
import app.db.NorsavioLocalDoc;

/** 
 * DAO for table "NORSAVIO_LOCAL_DOC".
*/
public class NorsavioLocalDocDao extends AbstractDao<NorsavioLocalDoc, Long> {

    public static final String TABLENAME = "NORSAVIO_LOCAL_DOC";

    /**
     * Properties of entity NorsavioLocalDoc.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Path = new Property(1, String.class, "path", false, "PATH");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property State = new Property(3, int.class, "state", false, "STATE");
        public final static Property Deleted = new Property(4, Boolean.class, "deleted", false, "DELETED");
        public final static Property Dirty = new Property(5, Boolean.class, "dirty", false, "DIRTY");
        public final static Property Hash = new Property(6, String.class, "hash", false, "HASH");
        public final static Property LastModified = new Property(7, Long.class, "lastModified", false, "LAST_MODIFIED");
        public final static Property Size = new Property(8, Long.class, "size", false, "SIZE");
        public final static Property SyncTime = new Property(9, Long.class, "syncTime", false, "SYNC_TIME");
        public final static Property Version = new Property(10, Long.class, "version", false, "VERSION");
        public final static Property CloudId = new Property(11, Long.class, "cloudId", false, "CLOUD_ID");
        public final static Property FolderId = new Property(12, Long.class, "folderId", false, "FOLDER_ID");
    }


    public NorsavioLocalDocDao(DaoConfig config) {
        super(config);
    }
    
    public NorsavioLocalDocDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"NORSAVIO_LOCAL_DOC\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PATH\" TEXT," + // 1: path
                "\"NAME\" TEXT," + // 2: name
                "\"STATE\" INTEGER NOT NULL," + // 3: state
                "\"DELETED\" INTEGER," + // 4: deleted
                "\"DIRTY\" INTEGER," + // 5: dirty
                "\"HASH\" TEXT," + // 6: hash
                "\"LAST_MODIFIED\" INTEGER," + // 7: lastModified
                "\"SIZE\" INTEGER," + // 8: size
                "\"SYNC_TIME\" INTEGER," + // 9: syncTime
                "\"VERSION\" INTEGER," + // 10: version
                "\"CLOUD_ID\" INTEGER," + // 11: cloudId
                "\"FOLDER_ID\" INTEGER);"); // 12: folderId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NORSAVIO_LOCAL_DOC\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NorsavioLocalDoc entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getState());

        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindLong(5, deleted ? 1L: 0L);
        }

        Boolean dirty = entity.getDirty();
        if (dirty != null) {
            stmt.bindLong(6, dirty ? 1L: 0L);
        }

        String hash = entity.getHash();
        if (hash != null) {
            stmt.bindString(7, hash);
        }

        Long lastModified = entity.getLastModified();
        if (lastModified != null) {
            stmt.bindLong(8, lastModified);
        }

        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(9, size);
        }

        Long syncTime = entity.getSyncTime();
        if (syncTime != null) {
            stmt.bindLong(10, syncTime);
        }

        Long version = entity.getVersion();
        if (version != null) {
            stmt.bindLong(11, version);
        }

        Long cloudId = entity.getCloudId();
        if (cloudId != null) {
            stmt.bindLong(12, cloudId);
        }

        Long folderId = entity.getFolderId();
        if (folderId != null) {
            stmt.bindLong(13, folderId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NorsavioLocalDoc entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public NorsavioLocalDoc readEntity(Cursor cursor, int offset) {
        NorsavioLocalDoc entity = new NorsavioLocalDoc( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // path
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.getInt(offset + 3), // state
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // deleted
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // dirty
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // hash
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // lastModified
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // size
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // syncTime
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // version
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11) // cloudId
        );
        entity.setFolderId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NorsavioLocalDoc entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setState(cursor.getInt(offset + 3));
        entity.setDeleted(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setDirty(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setHash(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLastModified(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setSize(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setSyncTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setVersion(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setCloudId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setFolderId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(NorsavioLocalDoc entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(NorsavioLocalDoc entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NorsavioLocalDoc entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
