/*
 * Base for local data managers: createDb opens the app's xUtils database and makes sure the tables
 * for search history, played history and local songs exist before it returns the handle.
 */
package com.zensavia.music.manager;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.pojo.db.PlayedHistory;
import com.zensavia.music.pojo.db.SearchHistory;
import com.zensavia.music.pojo.db.SongLocal;

/**
 * Database manager class 
 *
 */
public class DbManager {

    // Handle to application context
    protected ZensaviaApplication mApplication;

    public DbManager(ZensaviaApplication application) {
        super();
        this.mApplication = application;
    }

    /**
     * Create database with XUtils
     * @return
     */
    protected DbUtils createDb(){
        // Opens "tunebox1.sql" at schema version 1, and the upgrade listener's body is empty.
        DbUtils db = DbUtils.create(mApplication, "tunebox1.sql",
                1, new DbUtils.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
            }
        });

        try {
            db.createTableIfNotExist(SearchHistory.class);
            db.createTableIfNotExist(PlayedHistory.class);
            db.createTableIfNotExist(SongLocal.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return db;
    }
}
