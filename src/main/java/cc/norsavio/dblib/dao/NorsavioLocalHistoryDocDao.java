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
import app.db.NorsavioLocalHistoryDoc;

/** 
 * DAO for table "NORSAVIO_LOCAL_HISTORY_DOC".
*/
public class NorsavioLocalHistoryDocDao extends AbstractDao<NorsavioLocalHistoryDoc, Long> {

    public static final String TABLENAME = "NORSAVIO_LOCAL_HISTORY_DOC";

    /**
     * Properties of entity NorsavioLocalHistoryDoc.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        public final static Property OpenTime = new Property(3, Long.class, "openTime", false, "OPEN_TIME");
        public final static Property ReadPage = new Property(4, Long.class, "readPage", false, "READ_PAGE");
    }


    public NorsavioLocalHistoryDocDao(DaoConfig config) {
        super(config);
    }
    
    public NorsavioLocalHistoryDocDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"NORSAVIO_LOCAL_HISTORY_DOC\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PATH\" TEXT," + // 2: path
                "\"OPEN_TIME\" INTEGER," + // 3: openTime
                "\"READ_PAGE\" INTEGER);"); // 4: readPage
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NORSAVIO_LOCAL_HISTORY_DOC\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NorsavioLocalHistoryDoc entity) {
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

        Long openTime = entity.getOpenTime();
        if (openTime != null) {
            stmt.bindLong(4, openTime);
        }

        Long readPage = entity.getReadPage();
        if (readPage != null) {
            stmt.bindLong(5, readPage);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NorsavioLocalHistoryDoc entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public NorsavioLocalHistoryDoc readEntity(Cursor cursor, int offset) {
        NorsavioLocalHistoryDoc entity = new NorsavioLocalHistoryDoc( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // openTime
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // readPage
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NorsavioLocalHistoryDoc entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOpenTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setReadPage(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(NorsavioLocalHistoryDoc entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(NorsavioLocalHistoryDoc entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NorsavioLocalHistoryDoc entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
