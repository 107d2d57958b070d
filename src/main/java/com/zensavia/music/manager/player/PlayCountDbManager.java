/*
 * Keeps play-count records in the local database and sends them to the server in bulk. Records are
 * stored one at a time through addPlayCountItem. uploadPlayCountData reads every stored row, posts
 * them on a background thread through the player API manager, and deletes those same rows only
 * when the server reports result 200. Database errors are printed and swallowed, so callers never
 * see a failure.
 */
package com.zensavia.music.manager.player;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.manager.DbManager;
import com.zensavia.music.pojo.api.ApiResponse;
import com.zensavia.music.pojo.db.PlayCount;

import java.util.ArrayList;
import java.util.List;

public class PlayCountDbManager extends DbManager {

    public PlayCountDbManager(ZensaviaApplication app) {
        super(app);
    }

    public void addPlayCountItem(PlayCount pc)
    {
        // A null record is ignored without any error.
        if (pc != null) {
            DbUtils db = this.createDb();

            try {
                db.save(pc);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    public List<PlayCount> getAllPlayCountItems()
    {
        List<PlayCount> pc = new ArrayList<PlayCount>();

        DbUtils db = this.createDb();
        try {
            // findAll's result replaces the empty list; on DbException the empty list is returned
            // instead.
            pc = db.findAll(PlayCount.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return pc;
    }

    public void deletePlayCountItems(List<PlayCount> list)
    {
        DbUtils db = this.createDb();
        try {
            db.deleteAll(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void uploadPlayCountData()
    {
        // The rows are read on the calling thread before the upload thread starts, so rows saved
        // later are not part of this batch.
        final List<PlayCount> list = this.getAllPlayCountItems();
        if ((list != null) && (list.size() > 0)) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        ApiResponse res = mApplication.getMainApiManager().getPlayerApiManager().addPlayCountOffline(list);
                        // Only result 200 deletes the rows; any other result or any exception
                        // leaves them stored, so a later call sends them again.
                        if (res.getResult() == 200)
                        {
                            // The list that was sent is deleted, not a fresh read of the table, so
                            // rows added during the upload are kept for the next batch.
                            deletePlayCountItems(list);
                        }
                    } catch (ConnectionException e) {
                        e.printStackTrace();
                    } catch (InvalidNetworkException e) {
                        e.printStackTrace();
                    } catch (ResponseErrorException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

    }
}
