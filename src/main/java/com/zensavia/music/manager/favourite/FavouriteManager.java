/*
 * Keeps favourites in step across the remote favourite API, the local database handled by
 * FavouriteDbManager, and in-memory id lists used for status checks, and announces each change
 * with an app broadcast. Each toggle calls the server first, then, under the manager's lock,
 * either updates the database and id list directly or, while InitFavouriteThread is syncing,
 * records the toggle in a pending map. initFavouriteData starts that thread, which rebuilds the
 * database and lists from the server's full favourite set, then replays the pending toggles
 * through saveFavouriteData before setting isInitFinish back to true. The status getters read the
 * id lists and, during a sync, combine them with the pending maps.
 */
package com.zensavia.music.manager.favourite;

import android.content.Intent;

import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.pojo.Album;
import com.zensavia.music.pojo.AllFavourite;
import com.zensavia.music.pojo.Artist;
import com.zensavia.music.pojo.Playlist;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.api.AllFavouriteResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FavouriteManager {

	/**
	 * Extra keys on the ADD_OR_REMOVE_FAVOURITE broadcast; receivers read the type, action and id
	 * with them.
	 */
	public static final String KEY_FAVOURITE_ACTION = "KEY_FAVOURITE_ACTION";
	public static final String KEY_FAVOURITE_ID = "KEY_FAVOURITE_ID";
	public static final String KEY_FAVOURITE_TYPE = "KEY_FAVOURITE_TYPE";

	/**
	 * The most recent sync thread, kept so initFavouriteData can tell whether one is still
	 * running.
	 */
	private InitFavouriteThread mInitThread;

	private ZensaviaApplication mApplication;

	/**
	 * Starts true so toggles made before any sync write straight to the database; it is read and
	 * written only while holding the manager's lock.
	 */
	private boolean isInitFinish = true;

	// changes made while the initial sync is running, applied once it finishes
	private HashMap<String, Song> mSongHashMap = new HashMap<String, Song>();
	private HashMap<String, Artist> mArtistHashMap = new HashMap<String, Artist>();
	private HashMap<String, Album> mAlbumHashMap = new HashMap<String, Album>();
	private HashMap<String, Playlist> mPlaylistMap = new HashMap<String, Playlist>();

	/**
	 * Synchronized lists because the sync thread clears and refills them outside the manager's
	 * lock while the getters may read them.
	 */
	private List<String> mSongList = Collections.synchronizedList(new ArrayList<String>());
	private List<String> mArtistList = Collections.synchronizedList(new ArrayList<String>());
	private List<String> mAlbumList = Collections.synchronizedList(new ArrayList<String>());
	private List<String> mPlaylistList = Collections.synchronizedList(new ArrayList<String>());

	public enum FavouriteAction {
		REMOVE, ADD
	}

	public enum FavouriteType {
		SONG, ARTIST, ALBUM, PLAYLIST
	}

	public FavouriteManager(ZensaviaApplication application) {
		mApplication = application;
	}

	/**
	 * Type and action are enums, so they travel as Serializable extras alongside the plain string
	 * id.
	 */
	private void sendFavouriteUpdateBroadcast(FavouriteType favouriteType,
			FavouriteAction action, String favouriteBeanId) {
		Intent intent = new Intent();
		intent.setAction("ADD_OR_REMOVE_FAVOURITE");
		intent.putExtra(KEY_FAVOURITE_TYPE, favouriteType);
		intent.putExtra(KEY_FAVOURITE_ACTION, action);
		intent.putExtra(KEY_FAVOURITE_ID, favouriteBeanId);

		mApplication.sendBroadcast(intent);
	}

	/**
	 * add or remove a favourite song
	 * 
	 * @param song
	 * @throws InvalidNetworkException
	 * @throws ConnectionException
	 * @throws ResponseErrorException
	 */
	public void addOrRemoveFavouriteSong(Song song) throws ConnectionException,
			InvalidNetworkException, ResponseErrorException {
		// The server call comes first; if it throws, nothing local changes and no broadcast is
		// sent.
		mApplication.getMainApiManager().getFavouriteApiManager()
				.addOrRemoveFavoriteSong(song.getSongId());
		FavouriteAction action;
		// The lock keeps the isInitFinish check and the chosen write together, so a toggle cannot
		// slip between the sync thread's replay and its reset of the flag.
		synchronized (this) {
			if (isInitFinish) {
				mApplication.getMainDbManager().getFavouriteDbManager()
						.addOrRemoveFavouriteSong(song);
				// The broadcast action comes from the list toggle; the database toggle's return
				// value is not used.
				action = addOrRemoveInList(mSongList, song.getSongId());
			} else {
				// Toggling the same id twice during a sync removes its map entry, so the two
				// toggles cancel. Here ADD means a toggle is now pending, and that pending toggle
				// removes the id on replay if the server listed it.
				action = addOrRemoveInHasMap(mSongHashMap, song.getSongId(), song);
			}
		}

		sendFavouriteUpdateBroadcast(FavouriteType.SONG, action,
				song.getSongId());
	}

	/**
	 * get all favourite song Song's info list
	 * 
	 * @return
	 */
	public List<Song> getFavouriteSongs() {
		// Reads the database directly, so toggles still pending during a sync are not included.
		return mApplication.getMainDbManager().getFavouriteDbManager()
				.getFavouriteSongs();
	}

	/**
	 * While syncing the list is combined with the pending map, so an id toggled an odd number
	 * of times since the sync began reads the opposite of the list.
	 */
	public synchronized boolean getSongFavouriteStatus(String songId) {
		// Worked case: "s1" is in the list and was toggled once during the sync, so it is in the
		// map as well; true != true gives false.
		boolean isFavourite;
		if (isInitFinish) {
			isFavourite = mSongList.contains(songId);
		} else {
			isFavourite = mSongList.contains(songId) != mSongHashMap.containsKey(songId);
		}

		return isFavourite;
	}

	public void addOrRemoveFavouriteArtist(Artist artist)
			throws ConnectionException, InvalidNetworkException,
			ResponseErrorException {
		// Server first, then direct or pending toggle under the lock, exactly as for songs.
		mApplication.getMainApiManager().getFavouriteApiManager()
				.addOrRemoveFavoriteArtist(artist.getArtistId());
		FavouriteAction action;
		synchronized (this) {
			if (isInitFinish) {
				mApplication.getMainDbManager().getFavouriteDbManager()
						.addOrRemoveFavouriteArtist(artist);
				action = addOrRemoveInList(mArtistList, artist.getArtistId());
			} else {
				action = addOrRemoveInHasMap(mArtistHashMap, artist.getArtistId(),
						artist);
			}
		}

		sendFavouriteUpdateBroadcast(FavouriteType.ARTIST, action,
				artist.getArtistId());
	}

	public synchronized boolean getArtistFavouriteStatus(String artistId) {
		boolean isFavourite;
		if (isInitFinish) {
			isFavourite = mArtistList.contains(artistId);
		} else {
			isFavourite = mArtistList.contains(artistId) != mArtistHashMap.containsKey(artistId);
		}

		return isFavourite;
	}

	public void addOrRemoveFavouriteAlbum(Album album)
			throws ConnectionException, InvalidNetworkException,
			ResponseErrorException {
		// Server first, then direct or pending toggle under the lock, exactly as for songs.
		mApplication.getMainApiManager().getFavouriteApiManager()
				.addOrRemoveFavoriteAlbum(album.getAlbumId());
		FavouriteAction action;
		synchronized (this) {
			if (isInitFinish) {
				mApplication.getMainDbManager().getFavouriteDbManager()
						.addOrRemoveFavouriteAlbum(album);
				action = addOrRemoveInList(mAlbumList, album.getAlbumId());
			} else {
				action = addOrRemoveInHasMap(mAlbumHashMap, album.getAlbumId(),
						album);
			}
		}

		sendFavouriteUpdateBroadcast(FavouriteType.ALBUM, action,
				album.getAlbumId());

	}

	public synchronized boolean getAlbumFavouriteStatus(String albumId) {
		boolean isFavourite;
		if (isInitFinish) {
			isFavourite = mAlbumList.contains(albumId);
		} else {
			isFavourite = mAlbumList.contains(albumId) != mAlbumHashMap.containsKey(albumId);
		}

		return isFavourite;
	}

	public void addOrRemoveFavouritePlaylist(Playlist playlist)
			throws ConnectionException, InvalidNetworkException,
			ResponseErrorException {
		// Server first, then direct or pending toggle under the lock, exactly as for songs.
		mApplication
				.getMainApiManager()
				.getFavouriteApiManager()
				.addOrRemoveFavoritePlaylist(playlist.getPlaylistId());

		FavouriteAction action;
		synchronized (this) {
			if (isInitFinish) {
				mApplication.getMainDbManager().getFavouriteDbManager()
						.addOrRemoveFavouritePlaylist(playlist);
				action = addOrRemoveInList(mPlaylistList, playlist.getPlaylistId());
			} else {
				action = addOrRemoveInHasMap(mPlaylistMap,
						playlist.getPlaylistId(), playlist);
			}
		}

		sendFavouriteUpdateBroadcast(FavouriteType.PLAYLIST, action,
				playlist.getPlaylistId());
	}

	public synchronized boolean getPlaylistFavouriteStatus(String playlistId) {
		boolean isFavourite;
		if (isInitFinish) {
			isFavourite = mPlaylistList.contains(playlistId);
		} else {
			isFavourite = mPlaylistList.contains(playlistId) != mPlaylistMap.containsKey(playlistId);
		}

		return isFavourite;
	}

	/**
	 * Toggles membership using equals. The element is an Object, so remove(Object) is called
	 * rather than the index overload. For example, ["a"] with "a" becomes [] and returns REMOVE.
	 */
	public FavouriteAction addOrRemoveInList(List list, Object object) {
		FavouriteAction action;
		if (list.contains(object)) {
			list.remove(object);
			action = FavouriteAction.REMOVE;
		} else {
			list.add(object);
			action = FavouriteAction.ADD;
		}

		return action;
	}

	/**
	 * Like addOrRemoveInList, but it also keeps the full item so saveFavouriteData has something
	 * to serialize into the database on replay.
	 */
	@SuppressWarnings("unchecked")
	private FavouriteAction addOrRemoveInHasMap(HashMap hashMap, String key,
			Object object) {
		FavouriteAction action;
		if (hashMap.containsKey(key)) {
			hashMap.remove(key);
			action = FavouriteAction.REMOVE;
		} else {
			hashMap.put(key, object);
			action = FavouriteAction.ADD;
		}

		return action;
	}

	/**
	 * Starts a new sync only when no thread exists or the last one has finished. isRunning goes
	 * false after the replay, so a call made during the replay is ignored.
	 */
	public void initFavouriteData() {
		if (mInitThread == null || !mInitThread.isRunning()) {
			mInitThread = new InitFavouriteThread();
			mInitThread.start();
		}

	}

	/**
	 * Order: fetch everything from the server, clear the database and lists, toggle each item into
	 * database and lists, replay pending toggles, then broadcast.
	 */
	public class InitFavouriteThread extends Thread {

		/**
		 * Volatile because it is written by the sync thread and read by whichever thread calls
		 * initFavouriteData.
		 */
		private volatile boolean isRunning = true;

		public boolean isRunning() {
			return isRunning;
		}

		@Override
		public void run() {
			// The thread is created without a Runnable, so this call does nothing; the sync logic
			// follows.
			super.run();
			// Cleared before the blocking server call, so toggles made while waiting on the
			// network are queued instead of being written over by the refill.
			synchronized (FavouriteManager.this) {
				isInitFinish = false;
			}

			try {
				AllFavouriteResponse allFavouriteResponse = mApplication
						.getMainApiManager().getFavouriteApiManager()
						.getFavouriteAll();
				AllFavourite allFavourite = allFavouriteResponse
						.getAllFavourite();
				// Tables and lists are emptied only once the server data has arrived, since
				// addOrRemoveInList toggles and would remove ids kept from an earlier sync.
				mApplication.getMainDbManager().getFavouriteDbManager()
						.removeAllDate();
				mSongList.clear();
				mArtistList.clear();
				mAlbumList.clear();
				mPlaylistList.clear();

				// A null favourite set leaves the database and lists empty after the clear above.
				if (allFavourite != null) {
					List<Song> favouriteSongs = allFavourite.getFavMusicList();
					List<Artist> favouriteArtist = allFavourite
							.getFavArtistsList();
					List<Album> favouriteAlbum = allFavourite.getFavAlbumsList();
					List<Playlist> favouritePlaylist = allFavourite
							.getFavPlaylistList();

					// Each server item is toggled into an empty table and list, so it is added. If
					// the same id appears twice in one server list, the second toggle removes it
					// again.
					if (favouriteSongs != null && favouriteSongs.size() > 0) {
						for (Song song : favouriteSongs) {
							mApplication.getMainDbManager()
									.getFavouriteDbManager()
									.addOrRemoveFavouriteSong(song);
							addOrRemoveInList(mSongList, song.getSongId());
						}
					}

					if (favouriteArtist != null && favouriteArtist.size() > 0) {
						for (Artist artist : favouriteArtist) {
							mApplication.getMainDbManager()
									.getFavouriteDbManager()
									.addOrRemoveFavouriteArtist(artist);
							addOrRemoveInList(mArtistList, artist.getArtistId());
						}
					}

					if (favouriteAlbum != null && favouriteAlbum.size() > 0) {
						for (Album album : favouriteAlbum) {
							mApplication.getMainDbManager()
									.getFavouriteDbManager()
									.addOrRemoveFavouriteAlbum(album);
							addOrRemoveInList(mAlbumList, album.getAlbumId());
						}
					}

					if (favouritePlaylist != null
							&& favouritePlaylist.size() > 0) {
						for (Playlist playlist : favouritePlaylist) {
							mApplication.getMainDbManager()
									.getFavouriteDbManager()
									.addOrRemoveFavouritePlaylist(playlist);
							addOrRemoveInList(mPlaylistList,
									playlist.getPlaylistId());
						}
					}
				}

				// Sent only when the fetch succeeds; exceptions skip it, but the finally block
				// still runs.
				Intent intent = new Intent();
				intent.setAction("UPDATE_FAVOURITE_DISPLAY_STATUS");
				mApplication.sendBroadcast(intent);

			} catch (ConnectionException e) {
				e.printStackTrace();
			} catch (InvalidNetworkException e) {
				e.printStackTrace();
			} catch (ResponseErrorException e) {
				e.printStackTrace();
			} finally {
				// Runs on every outcome, so pending toggles are replayed and later toggles go
				// directly to the database again. Replayed after the server data so toggles made
				// during the sync apply on top of it; a pending add of an id the server already
				// listed removes it.
				synchronized (FavouriteManager.this) {
					saveFavouriteData();
					isInitFinish = true;
				}
				// Set after the lock is released, so initFavouriteData may start a new thread only
				// once the replay is done.
				isRunning = false;
			}
		}

	}

	/**
	 * Replays each pending toggle through the same database and list toggles used elsewhere. Each
	 * id appears once per map, so HashMap iteration order does not change the result. For example,
	 * if the server listed "s1" and "s1" is pending, the row is deleted and the id removed,
	 * matching what the getter reported during the sync.
	 */
	public synchronized void saveFavouriteData() {
		if (mSongHashMap.size() > 0) {
			Iterator<Map.Entry<String, Song>> iter = mSongHashMap.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Song> entry = iter.next();
				String songId = entry.getKey();
				Song song = entry.getValue();
				mApplication.getMainDbManager().getFavouriteDbManager()
						.addOrRemoveFavouriteSong(song);
				addOrRemoveInList(mSongList, songId);
			}
		}

		if (mArtistHashMap.size() > 0) {
			Iterator<Map.Entry<String, Artist>> iter = mArtistHashMap.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Artist> entry = iter.next();
				String artistId = entry.getKey();
				Artist artist = entry.getValue();
				mApplication.getMainDbManager().getFavouriteDbManager()
						.addOrRemoveFavouriteArtist(artist);
				addOrRemoveInList(mArtistList, artistId);
			}
		}

		if (mAlbumHashMap.size() > 0) {
			Iterator<Map.Entry<String, Album>> iter = mAlbumHashMap.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Album> entry = iter.next();
				String albumId = entry.getKey();
				Album album = entry.getValue();
				mApplication.getMainDbManager().getFavouriteDbManager()
						.addOrRemoveFavouriteAlbum(album);
				addOrRemoveInList(mAlbumList, albumId);
			}
		}

		if (mPlaylistMap.size() > 0) {
			Iterator<Map.Entry<String, Playlist>> iter = mPlaylistMap
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Playlist> entry = iter.next();
				String playlistId = entry.getKey();
				Playlist playlist = entry.getValue();
				mApplication.getMainDbManager().getFavouriteDbManager()
						.addOrRemoveFavouritePlaylist(playlist);
				addOrRemoveInList(mPlaylistList, playlistId);
			}
		}

		// The maps are cleared only after every replay has run, so no pending toggle is lost or
		// applied twice.
		mSongHashMap.clear();
		mArtistHashMap.clear();
		mAlbumHashMap.clear();
		mPlaylistMap.clear();


	}

}
