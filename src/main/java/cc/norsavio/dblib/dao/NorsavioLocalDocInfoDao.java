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
import app.db.NorsavioLocalDocInfo;

/** 
 * DAO for table "NORSAVIO_LOCAL_DOC_INFO".
*/
public class NorsavioLocalDocInfoDao extends AbstractDao<NorsavioLocalDocInfo, Long> {

    public static final String TABLENAME = "NORSAVIO_LOCAL_DOC_INFO";

    /**
     * Properties of entity NorsavioLocalDocInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property DocId = new Property(3, Long.class, "docId", false, "DOC_ID");
        public final static Property Visible = new Property(4, Boolean.class, "visible", false, "VISIBLE");
        public final static Property Author = new Property(5, String.class, "author", false, "AUTHOR");
        public final static Property Publisher = new Property(6, String.class, "publisher", false, "PUBLISHER");
        public final static Property Edition = new Property(7, String.class, "edition", false, "EDITION");
        public final static Property Language = new Property(8, String.class, "language", false, "LANGUAGE");
        public final static Property Category = new Property(9, String.class, "category", false, "CATEGORY");
        public final static Property Summary = new Property(10, String.class, "summary", false, "SUMMARY");
        public final static Property UpdateTime = new Property(11, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property UserId = new Property(12, Long.class, "userId", false, "USER_ID");
    }


    public NorsavioLocalDocInfoDao(DaoConfig config) {
        super(config);
    }
    
    public NorsavioLocalDocInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"NORSAVIO_LOCAL_DOC_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"TYPE\" INTEGER," + // 2: type
                "\"DOC_ID\" INTEGER," + // 3: docId
                "\"VISIBLE\" INTEGER," + // 4: visible
                "\"AUTHOR\" TEXT," + // 5: author
                "\"PUBLISHER\" TEXT," + // 6: publisher
                "\"EDITION\" TEXT," + // 7: edition
                "\"LANGUAGE\" TEXT," + // 8: language
                "\"CATEGORY\" TEXT," + // 9: category
                "\"SUMMARY\" TEXT," + // 10: summary
                "\"UPDATE_TIME\" INTEGER," + // 11: updateTime
                "\"USER_ID\" INTEGER);"); // 12: userId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NORSAVIO_LOCAL_DOC_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NorsavioLocalDocInfo entity) {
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

        Long docId = entity.getDocId();
        if (docId != null) {
            stmt.bindLong(4, docId);
        }

        Boolean visible = entity.getVisible();
        if (visible != null) {
            stmt.bindLong(5, visible ? 1L: 0L);
        }

        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(6, author);
        }

        String publisher = entity.getPublisher();
        if (publisher != null) {
            stmt.bindString(7, publisher);
        }

        String edition = entity.getEdition();
        if (edition != null) {
            stmt.bindString(8, edition);
        }

        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(9, language);
        }

        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(10, category);
        }

        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(11, summary);
        }

        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(12, updateTime);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(13, userId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NorsavioLocalDocInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public NorsavioLocalDocInfo readEntity(Cursor cursor, int offset) {
        NorsavioLocalDocInfo entity = new NorsavioLocalDocInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // docId
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // visible
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // author
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // publisher
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // edition
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // language
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // category
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // summary
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11) // updateTime
        );
        entity.setUserId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NorsavioLocalDocInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setDocId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setVisible(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setAuthor(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPublisher(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEdition(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLanguage(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCategory(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSummary(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUpdateTime(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setUserId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(NorsavioLocalDocInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(NorsavioLocalDocInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NorsavioLocalDocInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
