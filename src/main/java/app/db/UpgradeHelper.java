package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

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
        // methods.
        MigrationHelper.migrate(db, new MigrationHelper.MigrationCallback() {
            @Override
            public void createAllTables(Database database, boolean ifNotExists) {
                DaoMaster.createAllTables(database, ifNotExists);
            }

            @Override
            public void dropAllTables(Database database, boolean ifExists) {
                DaoMaster.dropAllTables(database, ifExists);
            }
        });
    }
}
