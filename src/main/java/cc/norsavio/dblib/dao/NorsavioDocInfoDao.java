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
import app.db.NorsavioDocInfo;

/** 
 * DAO for table "NORSAVIO_DOC_INFO".
*/
public class NorsavioDocInfoDao extends AbstractDao<NorsavioDocInfo, Long> {

    public static final String TABLENAME = "NORSAVIO_DOC_INFO";

    /**
     * Properties of entity NorsavioDocInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property FolderId = new Property(3, Long.class, "folderId", false, "FOLDER_ID");
        public final static Property CreateTime = new Property(4, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(5, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Size = new Property(6, Long.class, "size", false, "SIZE");
        public final static Property DocId = new Property(7, Long.class, "docId", false, "DOC_ID");
        public final static Property Value = new Property(8, Long.class, "value", false, "VALUE");
        public final static Property Extra = new Property(9, Long.class, "extra", false, "EXTRA");
    }


    public NorsavioDocInfoDao(DaoConfig config) {
        super(config);
    }
    
    public NorsavioDocInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"NORSAVIO_DOC_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"TYPE\" INTEGER," + // 2: type
                "\"FOLDER_ID\" INTEGER," + // 3: folderId
                "\"CREATE_TIME\" INTEGER," + // 4: createTime
                "\"UPDATE_TIME\" INTEGER," + // 5: updateTime
                "\"SIZE\" INTEGER," + // 6: size
                "\"DOC_ID\" INTEGER," + // 7: docId
                "\"VALUE\" INTEGER," + // 8: value
                "\"EXTRA\" INTEGER);"); // 9: extra
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NORSAVIO_DOC_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NorsavioDocInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }

        Long folderId = entity.getFolderId();
        if (folderId != null) {
            stmt.bindLong(4, folderId);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(5, createTime);
        }

        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(6, updateTime);
        }

        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(7, size);
        }

        Long docId = entity.getDocId();
        if (docId != null) {
            stmt.bindLong(8, docId);
        }

        Long value = entity.getValue();
        if (value != null) {
            stmt.bindLong(9, value);
        }

        Long extra = entity.getExtra();
        if (extra != null) {
            stmt.bindLong(10, extra);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NorsavioDocInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public NorsavioDocInfo readEntity(Cursor cursor, int offset) {
        NorsavioDocInfo entity = new NorsavioDocInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // folderId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // createTime
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // updateTime
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // size
        );
        entity.setDocId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setValue(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setExtra(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NorsavioDocInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setFolderId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setCreateTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setUpdateTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setSize(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setDocId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setValue(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setExtra(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(NorsavioDocInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(NorsavioDocInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NorsavioDocInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
