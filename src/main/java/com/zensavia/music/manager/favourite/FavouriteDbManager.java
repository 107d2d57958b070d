/*
 * Stores favourite songs, artists, albums and playlists in a local SQLite database through xUtils
 * DbUtils, one table per kind, each row holding an item id and the whole item serialized as JSON
 * text. Every public method first gets a handle from createDb, which also creates the four tables
 * if they are absent, and then runs one query or write. The addOrRemove methods toggle a row by id
 * and report the outcome as a FavouriteAction. The status methods report whether a row exists,
 * getFavouriteSongs rebuilds Song objects from their stored JSON, and removeAllDate empties all
 * four tables.
 */
package com.zensavia.music.manager.favourite;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.manager.DbManager;
import com.zensavia.music.manager.favourite.FavouriteManager.FavouriteAction;
import com.zensavia.music.pojo.Album;
import com.zensavia.music.pojo.Artist;
import com.zensavia.music.pojo.Playlist;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.db.FavouriteAlbum;
import com.zensavia.music.pojo.db.FavouriteArtist;
import com.zensavia.music.pojo.db.FavouritePlaylist;
import com.zensavia.music.pojo.db.FavouriteSong;
import com.zensavia.music.utils.json.parser.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FavouriteDbManager extends DbManager {

	public FavouriteDbManager(ZensaviaApplication application) {
		super(application);
	}

	@Override
	public DbUtils createDb() {
		// Opens the database file at schema version 1 and returns a handle for the caller to use
		// at once.
		DbUtils db = DbUtils.create(mApplication, "fravourite1.sql",
				1, new DbUtils.DbUpgradeListener() {
					@Override
					public void onUpgrade(DbUtils db, int oldVersion,
							int newVersion) {
					}
				});

		// Runs on every call; createTableIfNotExist leaves existing tables and their rows
		// untouched. A DbException is printed and the handle is still returned, so later calls on
		// a missing table fail inside their own try blocks.
		try {
			db.createTableIfNotExist(FavouriteSong.class);
			db.createTableIfNotExist(FavouriteArtist.class);
			db.createTableIfNotExist(FavouriteAlbum.class);
			db.createTableIfNotExist(FavouritePlaylist.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

		return db;
	}

	/**
	 * Toggle by id: saves a new row if none matches, otherwise deletes the match. For example, the
	 * first call for song id "s1" saves a row and returns ADD, and a second call deletes it and
	 * returns REMOVE. Returns null if any DbException occurs, because action is only assigned
	 * after the database call succeeds.
	 */
	public FavouriteAction addOrRemoveFavouriteSong(Song song) {
		DbUtils db = createDb();
		FavouriteAction action = null;
		Selector selector = Selector.from(FavouriteSong.class);
		// Only findFirst is used, so at most one row per id is expected; the toggle never inserts
		// when a row already exists.
		selector.where("songId", "=", song.getSongId());

		try {
			FavouriteSong favouriteSong = db.findFirst(selector);
			if (favouriteSong == null) {
				FavouriteSong newFavouriteSong = new FavouriteSong();
				newFavouriteSong.setSongId(song.getSongId());

				// The full Song is stored as JSON so getFavouriteSongs can rebuild complete
				// objects from the database alone.
				JSONObject itemJson = new JSONObject();
				JsonParser jsonParser = new JsonParser();
				jsonParser.parseBeanToJsonObject(song, itemJson);
				newFavouriteSong.setSongJsonObject(itemJson.toString());

				db.save(newFavouriteSong);
				action = FavouriteAction.ADD;
			} else {
				db.delete(favouriteSong);
				action = FavouriteAction.REMOVE;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return action;
	}

	/**
	 * Returns false both when no row matches and when the query throws.
	 */
	public boolean getSongFavouriteStatus(String songId) {
		DbUtils db = createDb();
		boolean isFavourite = false;
		Selector selector = Selector.from(FavouriteSong.class);
		selector.where("songId", "=", songId);

		try {
			FavouriteSong favouriteSong = db.findFirst(selector);
			if (favouriteSong != null) {
				isFavourite = true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return isFavourite;
	}

	/**
	 * Each stored JSON string is parsed into a fresh Song; a DbException from findAll leaves the
	 * returned list empty rather than null.
	 */
	public List<Song> getFavouriteSongs() {
		List<Song> favouriteSongs = new ArrayList<Song>();

		DbUtils db = createDb();
		try {
			List<FavouriteSong> keysList = db.findAll(FavouriteSong.class);
			JsonParser jsonParser = new JsonParser();
			for (FavouriteSong favouriteSong : keysList) {
				Song song = new Song();

				jsonParser.parseJsonToBean(
						favouriteSong.getSongJsonObject(), song);
				favouriteSongs.add(song);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return favouriteSongs;
	}

	/**
	 * Same toggle as for songs, keyed on the artistId column and storing the artist as JSON; null
	 * on DbException.
	 */
	public FavouriteAction addOrRemoveFavouriteArtist(Artist artist) {
		DbUtils db = createDb();
		FavouriteAction action = null;
		Selector selector = Selector.from(FavouriteArtist.class);
		selector.where("artistId", "=", artist.getArtistId());

		try {
			FavouriteArtist favouriteArtist = db.findFirst(selector);
			if (favouriteArtist == null) {
				FavouriteArtist newFavouriteArtist = new FavouriteArtist();
				newFavouriteArtist.setArtistId(artist.getArtistId());

				JSONObject itemJson = new JSONObject();
				JsonParser jsonParser = new JsonParser();
				jsonParser.parseBeanToJsonObject(artist, itemJson);
				newFavouriteArtist.setArtistJsonObject(itemJson.toString());

				db.save(newFavouriteArtist);
				action = FavouriteAction.ADD;
			} else {
				db.delete(favouriteArtist);
				action = FavouriteAction.REMOVE;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return action;
	}

	/**
	 * True only if a row with this artistId exists; false on no match or DbException.
	 */
	public boolean getArtistFavouriteStatus(String artistId) {
		DbUtils db = createDb();
		boolean isFavourite = false;
		Selector selector = Selector.from(FavouriteArtist.class);
		selector.where("artistId", "=", artistId);

		try {
			FavouriteArtist favouriteArtist = db.findFirst(selector);
			if (favouriteArtist != null) {
				isFavourite = true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return isFavourite;
	}

	/**
	 * Same toggle keyed on albumId, storing the album as JSON; null on DbException.
	 */
	public FavouriteAction addOrRemoveFavouriteAlbum(Album album) {
		DbUtils db = createDb();
		FavouriteAction action = null;
		Selector selector = Selector.from(FavouriteAlbum.class);
		selector.where("albumId", "=", album.getAlbumId());

		try {
			FavouriteAlbum favouriteAlbum = db.findFirst(selector);
			if (favouriteAlbum == null) {
				FavouriteAlbum newFavouriteAlbum = new FavouriteAlbum();
				newFavouriteAlbum.setAlbumId(album.getAlbumId());

				JSONObject itemJson = new JSONObject();
				JsonParser jsonParser = new JsonParser();
				jsonParser.parseBeanToJsonObject(album, itemJson);
				newFavouriteAlbum.setAlbumJsonObject(itemJson.toString());

				db.save(newFavouriteAlbum);
				action = FavouriteAction.ADD;
			} else {
				db.delete(favouriteAlbum);
				action = FavouriteAction.REMOVE;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return action;
	}

	/**
	 * True only if a row with this albumId exists; false on no match or DbException.
	 */
	public boolean getAlbumFavouriteStatus(String albumId) {
		DbUtils db = createDb();
		boolean isFavourite = false;
		Selector selector = Selector.from(FavouriteAlbum.class);
		selector.where("albumId", "=", albumId);

		try {
			FavouriteAlbum favouriteAlbum = db.findFirst(selector);
			if (favouriteAlbum != null) {
				isFavourite = true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return isFavourite;
	}

	/**
	 * Same toggle keyed on playlistId, storing the playlist as JSON; null on DbException.
	 */
	public FavouriteAction addOrRemoveFavouritePlaylist(Playlist playlist) {
		DbUtils db = createDb();
		FavouriteAction action = null;
		Selector selector = Selector.from(FavouritePlaylist.class);
		selector.where("playlistId", "=", playlist.getPlaylistId());

		try {
			FavouritePlaylist favouritePlaylist = db.findFirst(selector);
			if (favouritePlaylist == null) {
				FavouritePlaylist newFavouritePlaylist = new FavouritePlaylist();
				newFavouritePlaylist.setPlaylistId(playlist.getPlaylistId());

				JSONObject itemJson = new JSONObject();
				JsonParser jsonParser = new JsonParser();
				jsonParser.parseBeanToJsonObject(playlist, itemJson);
				newFavouritePlaylist.setPlaylistJsonObject(itemJson.toString());

				db.save(newFavouritePlaylist);
				action = FavouriteAction.ADD;
			} else {
				db.delete(favouritePlaylist);
				action = FavouriteAction.REMOVE;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return action;
	}

	/**
	 * True only if a row with this playlistId exists; false on no match or DbException.
	 */
	public boolean getPlaylistFavouriteStatus(String playlistId) {
		DbUtils db = createDb();
		boolean isFavourite = false;
		Selector selector = Selector.from(FavouritePlaylist.class);
		selector.where("playlistId", "=", playlistId);

		try {
			FavouritePlaylist favouritePlaylist = db.findFirst(selector);
			if (favouritePlaylist != null) {
				isFavourite = true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return isFavourite;
	}

	/**
	 * Tables are emptied one at a time; a DbException stops the sequence, so later tables keep
	 * their rows.
	 */
	public void removeAllDate() {
		DbUtils db = createDb();
		try {
			db.deleteAll(FavouriteSong.class);
			db.deleteAll(FavouriteArtist.class);
			db.deleteAll(FavouriteAlbum.class);
			db.deleteAll(FavouritePlaylist.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}
