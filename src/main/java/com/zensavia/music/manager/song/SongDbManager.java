/*
 * Keeps a local copy of songs and a play history in the database. Songs are stored as JSON in
 * SongLocal rows keyed by song id, each flagged by whether it holds a full SongDetail;
 * saveOrUpdateSong never lets a plain Song overwrite a stored detail. History rows hold only a
 * song id and a timestamp, so a song must be saved before its history row can be resolved, and
 * addPlayedSongHistory does both in that order. Database errors are printed and swallowed, so
 * lookups return null or an empty list instead of throwing.
 */
package com.zensavia.music.manager.song;

import android.content.Intent;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.manager.DbManager;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.SongDetail;
import com.zensavia.music.pojo.db.PlayedHistory;
import com.zensavia.music.pojo.db.SongLocal;
import com.zensavia.music.utils.json.parser.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class SongDbManager extends DbManager {

	public SongDbManager(ZensaviaApplication _app) {
		super(_app);
	}
	
	/**
	 * Reuses an existing history row for the song, so only its timestamp moves, lifting the song
	 * to the top of the newest-first list.
	 */
	public void addPlayedSongHistory(Song _song) {
		saveOrUpdateSong(_song);
		
		PlayedHistory playedHistory = null;
		DbUtils db = createDb();
		Selector selector = Selector.from(PlayedHistory.class);
		selector.where("song_id", "=", _song.getSongId());
		try {
			playedHistory = db.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(playedHistory == null) {
			playedHistory = new PlayedHistory();
		}
		playedHistory.setSongId(_song.getSongId());
		playedHistory.setLogDatetime(new Date());
		try {
			db.saveOrUpdate(playedHistory);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		// Sent even when the save above failed, since DbExceptions are only printed.
		Intent intent = new Intent("BROADCAST_PLAY_HISTORY_UPDATE");
		mApplication.sendBroadcast(intent);
	}
	
	public List<Song> getPlayedSongHistory() {
		List<Song> songList = new ArrayList<Song>();
		DbUtils db = createDb();
		Selector selector = Selector.from(PlayedHistory.class);
		// true sorts descending in this Selector, so the newest plays come first and at most 100
		// rows are read.
		selector.orderBy("log_datetime", true);
		selector.limit(100);
		List<PlayedHistory> playedHistoryList = null;
		try {
			playedHistoryList = db.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(playedHistoryList != null) {
			for(PlayedHistory playedHistory : playedHistoryList) {
				// History rows whose song copy is missing are skipped, so fewer than 100 songs can
				// come back.
				Song song = findSongById(playedHistory.getSongId());
				if(song != null) {
					songList.add(song);
				}
			}
		}
		return songList;
	}

	public Song findSongById(String _songId) {
		DbUtils db = createDb();
		Selector selector = Selector.from(SongLocal.class);
		selector.where("song_id", "=", _songId);
		SongLocal songLocal = null;
		try {
			songLocal = db.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		Song song = null;
		if(songLocal != null) {
			String jsonStr = songLocal.getSongJson();
			
			// Rows saved from a SongDetail are read here too, but parsed into a plain Song.
			song = new Song();
			JsonParser parser = new JsonParser();
			parser.parseJsonToBean(jsonStr, song);
		}
		
		return song;
	}
	
	public SongDetail findSongDetailById(String _songId) {
		DbUtils db = createDb();
		Selector selector = Selector.from(SongLocal.class);
		selector.where("song_id", "=", _songId);
		SongLocal songLocal = null;
		try {
			songLocal = db.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		SongDetail songDetail = null;
		// Rows holding only a plain Song yield null, so getSongDetail's fallback never serves a
		// summary as a detail.
		if(songLocal != null && songLocal.isDetail()) {
			String jsonStr = songLocal.getSongJson();
			
			songDetail = new SongDetail();
			JsonParser parser = new JsonParser();
			parser.parseJsonToBean(jsonStr, songDetail);
		}
		
		return songDetail;
	}
	
	public void saveOrUpdateSong(Song _song) {
		DbUtils db = createDb();
		SongLocal songLocal = null;
		Selector selector = Selector.from(SongLocal.class);
		selector.where("song_id", "=", _song.getSongId());
		try {
			songLocal = db.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		if(songLocal == null) {
			songLocal = new SongLocal();
			songLocal.setSongId(_song.getSongId());
		}
		
		// A SongDetail always overwrites; a plain Song is written only if the row is new or still
		// holds a plain Song. Example: a detail is stored, then addPlayedSongHistory saves a plain
		// Song for the same id, doSave stays false and the detail survives.
		boolean doSave = false;
		if(_song instanceof SongDetail) {
			doSave = true;
		} else {
			if(!songLocal.isDetail()) {
				doSave = true;
			}
		}
		
		if(doSave) {
			JSONObject jsonObject = new JSONObject();
			JsonParser jsonParser = new JsonParser();
			jsonParser.parseBeanToJsonObject(_song, jsonObject);
			songLocal.setSongJson(jsonObject.toString());
			songLocal.setIsDetail((_song instanceof SongDetail));
			try {
				db.saveOrUpdate(songLocal);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Removes history rows only; saved songs stay, and unlike addPlayedSongHistory no update
	 * broadcast is sent.
	 */
	public void clearPlayedSongHistory() {
		DbUtils db = createDb();
		try {
			db.deleteAll(PlayedHistory.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
