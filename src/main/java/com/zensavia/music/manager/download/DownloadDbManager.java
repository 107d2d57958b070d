/*
 * Keeps the download queue in a local xUtils SQLite table of DownloadInfo rows. Each public method
 * opens its handle through createDb(). In the queries, downloadStatus "0" and "1" are single-item
 * lookups, "2" marks a finished song, and "0", "1" and "3" together make up the pending list.
 * Finished rows carry downloadFinshSequence, which sets their display order and is kept by
 * appending, re-appending and shifting ranges in reOrderDownloadFinshSequence. Database errors are
 * printed and turned into null, empty, zero or false results rather than thrown.
 */
package com.zensavia.music.manager.download;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.manager.DbManager;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.db.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadDbManager extends DbManager {

	public DownloadDbManager(ZensaviaApplication argApplication) {
		super(argApplication);

	}

	/**
	 * The schema version is 1 and the upgrade listener does nothing. If table creation fails, the
	 * error is only printed and the handle is still returned.
	 */
	@Override
	public DbUtils createDb() {
		DbUtils db = DbUtils.create(mApplication, "zensavia_download_queue1.sql",
				1, new DbUtils.DbUpgradeListener() {

					@Override
					public void onUpgrade(DbUtils db, int oldVersion,
							int newVersion) {

					}
				});

		try {
			db.createTableIfNotExist(DownloadInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

		return db;
	}

	/**
	 * Queues a song. The HQ URL is stored only when isHQAvailable() is true, and the row is saved
	 * without first looking for an existing row with the same songId.
	 */
	public void addDownloadItem(Song song) {
		DbUtils db = createDb();

		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.setSongId(String.valueOf(song.getSongId()));
		downloadInfo.setSongName(song.getSongName());
		downloadInfo.setSongUrl(song.getSongUrl());
		if (song.isHQAvailable()){
			downloadInfo.setSongHQUrl(song.getSongHQUrl());
		}
		downloadInfo.setDownloadStatus(DownloadManager.downloadStatus.PREPARE_DOWNLOAD
				.getValue());

		try {
			db.save(downloadInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void addDownloadedItem(Song song) {
		DbUtils db = createDb();

		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.setSongId(String.valueOf(song.getSongId()));
		downloadInfo.setSongName(song.getSongName());
		downloadInfo.setSongUrl(song.getSongUrl());
		if (song.isHQAvailable()){
			downloadInfo.setSongHQUrl(song.getSongHQUrl());
		}
		downloadInfo.setDownloadStatus(DownloadManager.downloadStatus.DOWNLOAD_FINISH.getValue());
		// The sequence is one past the highest finished sequence, which places the item last. With
		// finished songs at 0..2, it gets 3.
		downloadInfo.setDownloadFinshSequence(getNextDownloadFinshSequence(db, null));

		try {
			db.save(downloadInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first row whose status is "0", or null when there is none or the query fails.
	 */
	public DownloadInfo getPrepareDownloadItem() {
		DownloadInfo ret = null;

		DbUtils db = createDb();
		Selector selector = Selector.from(DownloadInfo.class);
		selector.where("downloadStatus", "=", "0");

		try {
			ret = (DownloadInfo) db.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Returns the first row with status "1", or null when there is none or the query fails.
	 */
	public DownloadInfo getDownloadingItem() {
		DownloadInfo ret = null;

		DbUtils db = createDb();
		Selector selector = Selector.from(DownloadInfo.class);
		selector.where("downloadStatus", "=", "1");

		try {
			ret = (DownloadInfo) db.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * This is the only synchronized method, so it serializes only against itself on this instance.
	 */
	public synchronized DownloadInfo getDownloadItem(String songId) {
		DownloadInfo ret = null;

		DbUtils db = createDb();
		Selector selector = Selector.from(DownloadInfo.class);
		selector.where("songId", "=", songId);

		try {
			ret = (DownloadInfo) db.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Returns null when no row has that sequence, and reOrderDownloadFinshSequence relies on that
	 * to do nothing.
	 */
	public DownloadInfo getDownloadItembyDownloadFinshSequence(
			int downloadFinshSequence) {
		DownloadInfo ret = null;

		DbUtils db = createDb();
		Selector selector = Selector.from(DownloadInfo.class);
		selector.where("downloadFinshSequence", "=", downloadFinshSequence);

		try {
			ret = (DownloadInfo) db.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * If findAll throws, the empty list created above is returned.
	 */
	public List<DownloadInfo> getAllDownloadItems() {
		List<DownloadInfo> ret = new ArrayList<DownloadInfo>();

		DbUtils db = createDb();

		try {
			ret = db.findAll(DownloadInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Finished rows are returned in ascending sequence, which is the order that the sequence
	 * numbers maintain.
	 */
	public List<DownloadInfo> getDownloadedList() {
		List<DownloadInfo> ret = new ArrayList<DownloadInfo>();
		DbUtils db = createDb();
		Selector selector = Selector.from(DownloadInfo.class);
		selector.where("downloadStatus", "=", "2");
		selector.orderBy("downloadFinshSequence");

		try {
			ret = db.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * The status filter is the same one used in getDongloadingCount, so the count and the list
	 * match.
	 */
	public List<DownloadInfo> getDowloadingList() {
		List<DownloadInfo> ret = new ArrayList<DownloadInfo>();

		DbUtils db = createDb();
		Selector selector = Selector.from(DownloadInfo.class);
		selector.where("downloadStatus", "=", "0");
		selector.or("downloadStatus", "=", "1");
		selector.or("downloadStatus", "=", "3");

		try {
			ret = db.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}

		return ret;
	}

	public long getDongloadingCount() {
		long ret = 0;
		DbUtils db = createDb();

		Selector selector = Selector.from(DownloadInfo.class);
		selector.where("downloadStatus", "=", "0");
		selector.or("downloadStatus", "=", "1");
		selector.or("downloadStatus", "=", "3");

		try {
			ret = db.count(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}

		return ret;
	}

	public long getDongloadedCount() {
		long ret = 0;
		DbUtils db = createDb();

		Selector selector = Selector.from(DownloadInfo.class);
		selector.where("downloadStatus", "=", "2");

		try {
			ret = db.count(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}

		return ret;
	}

	public List<DownloadInfo> getDownlaodFailureList() {
		List<DownloadInfo> ret = new ArrayList<DownloadInfo>();

		DbUtils db = createDb();
		Selector selector = Selector.from(DownloadInfo.class);
		selector.where("downloadStatus", "=", "3");

		try {
			ret = db.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}

		return ret;
	}

	public void deleteDownloadItem(DownloadInfo downloadInfo) {
		DbUtils db = createDb();

		try {
			db.delete(downloadInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing threadId here means any status change detaches the row from its recorded thread.
	 */
	public void updateDownloadStatus(DownloadInfo downloadInfo,
			int downloadStatus) {
		DbUtils db = createDb();

		try {
			downloadInfo.setDownloadStatus(downloadStatus);
			downloadInfo.setThreadId(null);
			db.saveOrUpdate(downloadInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Places the item after every other finished item. With other finished songs at 0..2, it gets
	 * 3.
	 */
	public void updateDownloadFinshSequence(DownloadInfo downloadInfo) {
		DbUtils db = createDb();

		try {
			// The item's own songId is excluded so that its current sequence does not count. With
			// others at 0..2 and this one already at 3, it keeps 3 rather than getting 4.
			downloadInfo
					.setDownloadFinshSequence(getNextDownloadFinshSequence(db, downloadInfo.getSongId()));
			db.saveOrUpdate(downloadInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves one finished item from oldSquence to newSquence and shifts the items in between by
	 * one. For items at 0..4, moving 1 to 3 turns 2 and 3 into 1 and 2, then sets the moved item
	 * to 3.
	 */
	public void reOrderDownloadFinshSequence(int oldSquence, int newSquence) {
		if (oldSquence != newSquence) {
			DbUtils db = createDb();

			DownloadInfo downloadinfo = getDownloadItembyDownloadFinshSequence(oldSquence);
			if (downloadinfo == null) {
				return;
			}
			// The moved row is matched by songId, because after the upward shift the neighbour
			// that moved into oldSquence shares that value.
			String sql2 = "update tbl_download_queue set downloadFinshSequence = "
					+ newSquence + " where songId=" + downloadinfo.getSongId();

			if (oldSquence < newSquence) {
				try {
					// shift the items between the old and new position up by one
					String sql1 = "update tbl_download_queue set downloadFinshSequence = downloadFinshSequence-1  where downloadFinshSequence<="
							+ newSquence
							+ " and downloadFinshSequence >"
							+ oldSquence;

					db.execNonQuery(sql1);
					// This runs after sql1 so the shift cannot touch the moved row's new value.
					// Run the other way round, the item just placed at newSquence would be
					// decremented too.
					db.execNonQuery(sql2);

				} catch (DbException e) {
					e.printStackTrace();
				}
			} else if (oldSquence > newSquence) {
				try {
					// shift the items between the new and old position down by one
					String sql1 = "update tbl_download_queue set downloadFinshSequence = downloadFinshSequence+1  where downloadFinshSequence>="
							+ newSquence
							+ " and downloadFinshSequence <"
							+ oldSquence;

					// Downward case: moving 3 to 1 turns 1 and 2 into 2 and 3, then puts the moved
					// item at 1.
					db.execNonQuery(sql1);
					db.execNonQuery(sql2);

				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sorting descending puts the highest finished sequence first, and 1 is added to it. The
	 * result is 0 when no finished rows exist, when that row's sequence is null, or when the query
	 * fails.
	 */
	private int getNextDownloadFinshSequence(DbUtils db, String excludedSongId) {
		int ret = 0;
		Selector selector = Selector.from(DownloadInfo.class);
		selector.where("downloadStatus", "=", "2");
		if (excludedSongId != null) {
			selector.and("songId", "<>", excludedSongId);
		}
		selector.orderBy("downloadFinshSequence", true);

		try {
			DownloadInfo last = (DownloadInfo) db.findFirst(selector);
			if (last != null && last.getDownloadFinshSequence() != null) {
				ret = last.getDownloadFinshSequence() + 1;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public void updateDownloadThreadId(DownloadInfo downloadInfo,
			String threadId) {
		DbUtils db = createDb();

		try {
			downloadInfo.setThreadId(threadId);
			db.saveOrUpdate(downloadInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only for a row with this songId and status "2". A query failure reports false.
	 */
	public boolean isDownloaded(String songId) {
		DbUtils db = createDb();

		Selector selector = Selector.from(DownloadInfo.class);
		selector.where("songId", "=", songId);
		selector.and("downloadStatus", "=", "2");

		try {
			DownloadInfo downloadInfo = db.findFirst(selector);
			if (downloadInfo != null) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return false;
	}
}
