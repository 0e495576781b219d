package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cc.norsavio.dblib.dao.NorsavioDocDao;
import cc.norsavio.dblib.dao.NorsavioDocInfoDao;
import cc.norsavio.dblib.dao.NorsavioFolderDao;
import cc.norsavio.dblib.dao.NorsavioHistoryDocDao;
import cc.norsavio.dblib.dao.NorsavioLocalDocDao;
import cc.norsavio.dblib.dao.NorsavioLocalDocInfoDao;
import cc.norsavio.dblib.dao.NorsavioLocalHistoryDocDao;
import cc.norsavio.dblib.dao.NorsavioSearchDao;
import cc.norsavio.dblib.dao.NorsavioUserDao;

import migration.MigrationHelper;

import org.greenrobot.greendao.database.Database;

/**
 * Extends DevOpenHelper only for its constructor and onCreate; onUpgrade is overridden here.
 */
public class UpgradeHelper extends DaoMaster.DevOpenHelper {

    public UpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Upgrades go through MigrationHelper, which calls back into DaoMaster to drop and
        // recreate tables, so every entity's table must be listed in DaoMaster's create and drop
        // methods; the rows of the DAOs passed here are kept across the upgrade.
        MigrationHelper.migrate(db, new MigrationHelper.MigrationCallback() {
            @Override
            public void createAllTables(Database database, boolean ifNotExists) {
                DaoMaster.createAllTables(database, ifNotExists);
            }

            @Override
            public void dropAllTables(Database database, boolean ifExists) {
                DaoMaster.dropAllTables(database, ifExists);
            }
        }, NorsavioDocDao.class, NorsavioDocInfoDao.class, NorsavioFolderDao.class,
                NorsavioHistoryDocDao.class, NorsavioLocalDocDao.class, NorsavioLocalDocInfoDao.class,
                NorsavioLocalHistoryDocDao.class, NorsavioSearchDao.class, NorsavioUserDao.class);
    }
}
