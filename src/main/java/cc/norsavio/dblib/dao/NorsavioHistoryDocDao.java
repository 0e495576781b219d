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
import app.db.NorsavioHistoryDoc;

/** 
 * DAO for table "NORSAVIO_HISTORY_DOC".
*/
public class NorsavioHistoryDocDao extends AbstractDao<NorsavioHistoryDoc, Long> {

    public static final String TABLENAME = "NORSAVIO_HISTORY_DOC";

    /**
     * Properties of entity NorsavioHistoryDoc.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        public final static Property Count = new Property(3, Long.class, "count", false, "COUNT");
        public final static Property Type = new Property(4, Integer.class, "type", false, "TYPE");
        public final static Property OpenTime = new Property(5, Long.class, "openTime", false, "OPEN_TIME");
        public final static Property ReadPage = new Property(6, Long.class, "readPage", false, "READ_PAGE");
        public final static Property DocId = new Property(7, Long.class, "docId", false, "DOC_ID");
        public final static Property Position = new Property(8, Long.class, "position", false, "POSITION");
    }


    public NorsavioHistoryDocDao(DaoConfig config) {
        super(config);
    }
    
    public NorsavioHistoryDocDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"NORSAVIO_HISTORY_DOC\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PATH\" TEXT," + // 2: path
                "\"COUNT\" INTEGER," + // 3: count
                "\"TYPE\" INTEGER," + // 4: type
                "\"OPEN_TIME\" INTEGER," + // 5: openTime
                "\"READ_PAGE\" INTEGER," + // 6: readPage
                "\"DOC_ID\" INTEGER," + // 7: docId
                "\"POSITION\" INTEGER);"); // 8: position
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NORSAVIO_HISTORY_DOC\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NorsavioHistoryDoc entity) {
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

        Long count = entity.getCount();
        if (count != null) {
            stmt.bindLong(4, count);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(5, type);
        }

        Long openTime = entity.getOpenTime();
        if (openTime != null) {
            stmt.bindLong(6, openTime);
        }

        Long readPage = entity.getReadPage();
        if (readPage != null) {
            stmt.bindLong(7, readPage);
        }

        Long docId = entity.getDocId();
        if (docId != null) {
            stmt.bindLong(8, docId);
        }

        Long position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(9, position);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NorsavioHistoryDoc entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public NorsavioHistoryDoc readEntity(Cursor cursor, int offset) {
        NorsavioHistoryDoc entity = new NorsavioHistoryDoc( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // count
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // openTime
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // readPage
        );
        entity.setDocId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setPosition(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NorsavioHistoryDoc entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCount(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setOpenTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setReadPage(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setDocId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setPosition(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(NorsavioHistoryDoc entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(NorsavioHistoryDoc entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NorsavioHistoryDoc entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
