/*
 * Holds the database schema at version 1 for nine greenDAO DAO classes. Static helpers create or
 * drop every table in one fixed order. The OpenHelper classes open the database and build all
 * tables when it is first created. A DaoMaster instance wraps an open database, registers each DAO
 * class so its configuration lands in daoConfigMap, and hands out DaoSession objects built from
 * that map. The same nine DAO classes appear in createAllTables, dropAllTables and the
 * constructor, and DaoSession must match them. A DAO added in only some of these places either
 * gets no table or breaks session construction.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cc.norsavio.dblib.dao.NorsavioDocDao;
import cc.norsavio.dblib.dao.NorsavioDocInfoDao;
import cc.norsavio.dblib.dao.NorsavioFolderDao;
import cc.norsavio.dblib.dao.NorsavioHistoryDocDao;
import cc.norsavio.dblib.dao.NorsavioLocalDocDao;
import cc.norsavio.dblib.dao.NorsavioLocalDocInfoDao;
import cc.norsavio.dblib.dao.NorsavioLocalHistoryDocDao;
import cc.norsavio.dblib.dao.NorsavioSearchDao;
import cc.norsavio.dblib.dao.NorsavioUserDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * This value is passed to the open helper and to AbstractDaoMaster. Raising it above the
     * version stored in the database file makes the platform call onUpgrade instead of onCreate
     * when the file is opened, and in UpgradeHelper that runs the row-preserving migration.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        NorsavioDocDao.createTable(db, ifNotExists);
        NorsavioDocInfoDao.createTable(db, ifNotExists);
        NorsavioFolderDao.createTable(db, ifNotExists);
        NorsavioHistoryDocDao.createTable(db, ifNotExists);
        NorsavioLocalDocDao.createTable(db, ifNotExists);
        NorsavioLocalDocInfoDao.createTable(db, ifNotExists);
        NorsavioLocalHistoryDocDao.createTable(db, ifNotExists);
        NorsavioSearchDao.createTable(db, ifNotExists);
        NorsavioUserDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // The flag is handed unchanged to each DAO. UpgradeHelper's migration callback forwards to
        // this method and to createAllTables.
        NorsavioDocDao.dropTable(db, ifExists);
        NorsavioDocInfoDao.dropTable(db, ifExists);
        NorsavioFolderDao.dropTable(db, ifExists);
        NorsavioHistoryDocDao.dropTable(db, ifExists);
        NorsavioLocalDocDao.dropTable(db, ifExists);
        NorsavioLocalDocInfoDao.dropTable(db, ifExists);
        NorsavioLocalHistoryDocDao.dropTable(db, ifExists);
        NorsavioSearchDao.dropTable(db, ifExists);
        NorsavioUserDao.dropTable(db, ifExists);
    }
    
    /**
     * This base helper fixes the version to SCHEMA_VERSION and builds every table in onCreate. It
     * declares no onUpgrade of its own, so upgrade handling comes from subclasses such as
     * UpgradeHelper.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // onCreate is called for a newly created database, where no table exists yet, so no
            // if-not-exists guard is requested.
            createAllTables(db, false);
        }
    }
    
    /**
     * This class adds only a constructor; UpgradeHelper extends it and supplies onUpgrade.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }
    }

    /**
     * Wraps the platform SQLiteDatabase in greenDAO's StandardDatabase, so the rest of the code
     * works against the Database interface.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * Each registerDaoClass call stores a DaoConfig for that DAO class in daoConfigMap. DaoSession
     * looks up every one of them by class, so a DAO left out here makes session construction fail.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(NorsavioDocDao.class);
        registerDaoClass(NorsavioDocInfoDao.class);
        registerDaoClass(NorsavioFolderDao.class);
        registerDaoClass(NorsavioHistoryDocDao.class);
        registerDaoClass(NorsavioLocalDocDao.class);
        registerDaoClass(NorsavioLocalDocInfoDao.class);
        registerDaoClass(NorsavioLocalHistoryDocDao.class);
        registerDaoClass(NorsavioSearchDao.class);
        registerDaoClass(NorsavioUserDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // With the Session scope, loading the same key twice within one session returns the same
        // cached entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Passing IdentityScopeType.None turns the per-session entity cache off, so each load
        // builds a fresh object.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
