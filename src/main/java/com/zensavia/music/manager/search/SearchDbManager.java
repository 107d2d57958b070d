/*
 * Keeps a local, size-capped list of past search keywords in a table through xUtils DbUtils. Each
 * method opens its own database with createDb and closes it at the end. Database errors are only
 * printed, so callers never see them.
 */
package com.zensavia.music.manager.search;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.zensavia.music.Constants;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.manager.DbManager;
import com.zensavia.music.pojo.db.SearchHistory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchDbManager extends DbManager {

	public SearchDbManager(ZensaviaApplication mApplication) {
		super(mApplication);
		
	}
	
	/**
	 * Deleting earlier rows with the same keyword before saving moves a repeated search to the
	 * newest position instead of storing it twice.
	 */
	public void saveSearchHistory(String keyword) {
		DbUtils db = this.createDb();
		
		// Delete same history first
		try {
			db.delete(SearchHistory.class, WhereBuilder.b("keyword", "=", keyword));
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		SearchHistory newSearchHistory = new SearchHistory();
		
		newSearchHistory.setKeyword(keyword);
		newSearchHistory.setCreateDate(new Date());
		
		try {
			db.save(newSearchHistory);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		// remove records that exceed limit
		Selector selector = Selector.from(SearchHistory.class).orderBy("createDate");
		try {
			List<SearchHistory> existingItems = db.findAll(selector);
			
			// Only the oldest row, the first in ascending createDate order, is deleted, and only
			// one per call. Since each save adds at most one row, the save that puts the table one
			// over the limit drops exactly that oldest keyword.
			if (existingItems.size() > Constants.MAX_SEARCH_HISTORY_COUNT) {
				SearchHistory removeObj = existingItems.get(0);
				db.delete(removeObj);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		db.close();
	}

	/**
	 * Returns keywords newest first. On a database error it returns whatever was collected, which
	 * may be an empty list.
	 */
	public List<String> getSearchHistorys() {
		List<String> result = new ArrayList<String>();

		DbUtils db = this.createDb();
		
		// Newest first
		Selector selector = Selector.from(SearchHistory.class).orderBy("createDate", true);
		
		try {
			List<SearchHistory> existingItems = db.findAll(selector);
			
			for (SearchHistory item : existingItems) {
				result.add(item.getKeyword());
			}
			
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		db.close();
		
		return result;
	}
	
	public void clearAllSearchHistory() {
		DbUtils db = this.createDb();
		
		try {
			db.deleteAll(SearchHistory.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		db.close();
	}

}
