/*
 * Builds one greenDAO session over the database handle given by DaoMaster. For each of the nine
 * DAO types it copies the registered DaoConfig, sets up that copy's identity scope, constructs the
 * DAO with the copy and this session, and maps the entity class to the DAO. Each session therefore
 * has its own entity caches, while all sessions share the database. The constructor works in three
 * stages: configs first, then DAOs, then registration.
 */
package app.db;

import cc.norsavio.dblib.dao.NorsavioDocDao;
import cc.norsavio.dblib.dao.NorsavioDocInfoDao;
import cc.norsavio.dblib.dao.NorsavioFolderDao;
import cc.norsavio.dblib.dao.NorsavioHistoryDocDao;
import cc.norsavio.dblib.dao.NorsavioLocalDocDao;
import cc.norsavio.dblib.dao.NorsavioLocalDocInfoDao;
import cc.norsavio.dblib.dao.NorsavioLocalHistoryDocDao;
import cc.norsavio.dblib.dao.NorsavioSearchDao;
import cc.norsavio.dblib.dao.NorsavioUserDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These are per-session copies of the master's configurations. Each one holds this session's
     * identity scope, so two sessions never share cached entities.
     */
    public final DaoConfig norsavioDocConfig;
    public final DaoConfig norsavioDocInfoConfig;
    public final DaoConfig norsavioFolderConfig;
    public final DaoConfig norsavioHistoryDocConfig;
    public final DaoConfig norsavioLocalDocConfig;
    public final DaoConfig norsavioLocalDocInfoConfig;
    public final DaoConfig norsavioLocalHistoryDocConfig;
    public final DaoConfig norsavioSearchConfig;
    public final DaoConfig norsavioUserConfig;

    /**
     * The DAO fields are final and assigned once in the constructor, each from the config copy of
     * the same name.
     */
    public final NorsavioDocDao norsavioDocDao;
    public final NorsavioDocInfoDao norsavioDocInfoDao;
    public final NorsavioFolderDao norsavioFolderDao;
    public final NorsavioHistoryDocDao norsavioHistoryDocDao;
    public final NorsavioLocalDocDao norsavioLocalDocDao;
    public final NorsavioLocalDocInfoDao norsavioLocalDocInfoDao;
    public final NorsavioLocalHistoryDocDao norsavioLocalHistoryDocDao;
    public final NorsavioSearchDao norsavioSearchDao;
    public final NorsavioUserDao norsavioUserDao;

    /**
     * daoConfigMap must hold an entry for every one of the nine DAO classes. If one is missing,
     * get returns null and the clone call throws NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone is taken before initIdentityScope, so the scope set here stays with this
        // session, and the next newSession call starts again from the master's own config.
        norsavioDocConfig = daoConfigMap.get(NorsavioDocDao.class).clone();
        norsavioDocConfig.initIdentityScope(type);

        norsavioDocInfoConfig = daoConfigMap.get(NorsavioDocInfoDao.class).clone();
        norsavioDocInfoConfig.initIdentityScope(type);

        norsavioFolderConfig = daoConfigMap.get(NorsavioFolderDao.class).clone();
        norsavioFolderConfig.initIdentityScope(type);

        norsavioHistoryDocConfig = daoConfigMap.get(NorsavioHistoryDocDao.class).clone();
        norsavioHistoryDocConfig.initIdentityScope(type);

        norsavioLocalDocConfig = daoConfigMap.get(NorsavioLocalDocDao.class).clone();
        norsavioLocalDocConfig.initIdentityScope(type);

        norsavioLocalDocInfoConfig = daoConfigMap.get(NorsavioLocalDocInfoDao.class).clone();
        norsavioLocalDocInfoConfig.initIdentityScope(type);

        norsavioLocalHistoryDocConfig = daoConfigMap.get(NorsavioLocalHistoryDocDao.class).clone();
        norsavioLocalHistoryDocConfig.initIdentityScope(type);

        norsavioSearchConfig = daoConfigMap.get(NorsavioSearchDao.class).clone();
        norsavioSearchConfig.initIdentityScope(type);

        norsavioUserConfig = daoConfigMap.get(NorsavioUserDao.class).clone();
        norsavioUserConfig.initIdentityScope(type);

        // Every config is fully set up before any DAO is constructed, so each DAO is created with
        // its identity scope already in place.
        norsavioDocDao = new NorsavioDocDao(norsavioDocConfig, this);
        norsavioDocInfoDao = new NorsavioDocInfoDao(norsavioDocInfoConfig, this);
        norsavioFolderDao = new NorsavioFolderDao(norsavioFolderConfig, this);
        norsavioHistoryDocDao = new NorsavioHistoryDocDao(norsavioHistoryDocConfig, this);
        norsavioLocalDocDao = new NorsavioLocalDocDao(norsavioLocalDocConfig, this);
        norsavioLocalDocInfoDao = new NorsavioLocalDocInfoDao(norsavioLocalDocInfoConfig, this);
        norsavioLocalHistoryDocDao = new NorsavioLocalHistoryDocDao(norsavioLocalHistoryDocConfig, this);
        norsavioSearchDao = new NorsavioSearchDao(norsavioSearchConfig, this);
        norsavioUserDao = new NorsavioUserDao(norsavioUserConfig, this);

        // registerDao maps each entity class to its DAO, so the session's generic entity methods,
        // such as insert or delete of an entity object, find the right DAO. An entity class not
        // registered here cannot go through those methods.
        registerDao(NorsavioDoc.class, norsavioDocDao);
        registerDao(NorsavioDocInfo.class, norsavioDocInfoDao);
        registerDao(NorsavioFolder.class, norsavioFolderDao);
        registerDao(NorsavioHistoryDoc.class, norsavioHistoryDocDao);
        registerDao(NorsavioLocalDoc.class, norsavioLocalDocDao);
        registerDao(NorsavioLocalDocInfo.class, norsavioLocalDocInfoDao);
        registerDao(NorsavioLocalHistoryDoc.class, norsavioLocalHistoryDocDao);
        registerDao(NorsavioSearch.class, norsavioSearchDao);
        registerDao(NorsavioUser.class, norsavioUserDao);
    }

    /**
     * The getters return the same objects as the public fields, so callers may use either.
     */
    public NorsavioDocDao getNorsavioDocDao() {
        return norsavioDocDao;
    }

    public NorsavioDocInfoDao getNorsavioDocInfoDao() {
        return norsavioDocInfoDao;
    }

    public NorsavioFolderDao getNorsavioFolderDao() {
        return norsavioFolderDao;
    }

    /**
     * There is no getter for norsavioLocalHistoryDocDao; it is reached through the public field.
     */
    public NorsavioHistoryDocDao getNorsavioHistoryDocDao() {
        return norsavioHistoryDocDao;
    }

    public NorsavioLocalDocDao getNorsavioLocalDocDao() {
        return norsavioLocalDocDao;
    }

    public NorsavioLocalDocInfoDao getNorsavioLocalDocInfoDao() {
        return norsavioLocalDocInfoDao;
    }

    public NorsavioSearchDao getNorsavioSearchDao() {
        return norsavioSearchDao;
    }

    public NorsavioUserDao getNorsavioUserDao() {
        return norsavioUserDao;
    }

}
