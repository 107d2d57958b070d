/*
 * Builds and fills the row views a list adapter shows for albums, playlists, news, web sites,
 * songs, videos, genres, radios, artists, concerts and lyrics. Most builders try three sources in
 * order: a cached view for the same data object, the adapter's convertView if it is the right
 * component type, and a new component. The cache maps a string of the data object's hashCode to
 * its view and is used only while cacheAble is true, except that the two horizontal strip builders
 * switch it on for their children and restore it afterwards. Song and album rows read download,
 * favourite and now-playing status from the managers taken in the constructor.
 */
package com.zensavia.music.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zensavia.music.Constants;
import com.zensavia.music.activity.MainActivity;
import com.zensavia.music.component.CompArtistConcert;
import com.zensavia.music.component.CompArtistRelatedCell;
import com.zensavia.music.component.CompChartCell;
import com.zensavia.music.component.CompChartCell.CompChartCellModle;
import com.zensavia.music.component.CompCover;
import com.zensavia.music.component.CompCover.CompCoverListener;
import com.zensavia.music.component.CompGenre;
import com.zensavia.music.component.CompGenre.CompGenreListener;
import com.zensavia.music.component.CompLyricCell;
import com.zensavia.music.component.CompNewsCell;
import com.zensavia.music.component.CompRadioCell;
import com.zensavia.music.component.CompRelatedArtistsItem;
import com.zensavia.music.fragment.ZensaviaFragment;
import com.zensavia.music.manager.download.DownloadManager;
import com.zensavia.music.manager.favourite.FavouriteManager;
import com.zensavia.music.pojo.Album;
import com.zensavia.music.pojo.Artist;
import com.zensavia.music.pojo.Concert;
import com.zensavia.music.pojo.Genre;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.pojo.Module;
import com.zensavia.music.pojo.News;
import com.zensavia.music.pojo.Playlist;
import com.zensavia.music.pojo.RadioPojo.Radio;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.UpcomingConcert;
import com.zensavia.music.pojo.Video;
import com.zensavia.music.pojo.WebSite;
import com.zensavia.musice.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 *       Get or Create a UI object according to special Object and data
 * */
public class ModuleCellFactory {
	/**
	 * Source of per-song download status, taken from the fragment's application object at
	 * construction.
	 */
	private DownloadManager mDownloadManager;
	/**
	 * Source of song and album favourite status, taken the same way.
	 */
	private FavouriteManager mFavouriteManager;
	
	/**
	 * Caching is off by default, so most builders reuse only convertView until setCacheAble(true)
	 * is called.
	 */
	private boolean cacheAble = false;
	/**
	 * Maps the hashCode string of a data object to the view last built for it; filled by
	 * saveCache.
	 */
	private Map<String, View> cacheMap = new HashMap<String, View>();
		
	public ModuleCellFactory(ZensaviaFragment mContext){
		mDownloadManager = mContext.getZensaviaApplication().getDownloadManager();
		mFavouriteManager = mContext.getZensaviaApplication().getFavouriteManager();
	}
		
	/**
	 * The key is the decimal form of hashCode, for example hashCode 42 gives "42", so objects
	 * whose hashCode values are equal share one entry. The instanceof checks in the callers
	 * discard a cached view of a different component type.
	 */
	private String getCacheKey(Object obj){
		return String.valueOf(obj.hashCode());
	}
	
	/**
	 * Returns null whenever caching is off. A cached view can still be attached to its previous
	 * parent, and ViewGroup.addView throws for a child that already has a parent, so the view is
	 * detached first.
	 */
	private View getCacheView(String key) {
		View view = null;
		if (cacheAble) {
			view = cacheMap.get(key);
			// remove from parent, can reuse
			if (view != null && view.getParent() != null) {
				// AdapterView does not support removeView, so a view held by a list is left where
				// it is.
				if(!(view.getParent() instanceof AdapterView))	{
				    ViewGroup parentView = (ViewGroup) view.getParent();
				    parentView.removeView(view);
				}
			}
		}
		return view;
	}
	
	/**
	 * Does nothing while caching is off, so views built then are never stored.
	 */
	private void saveCache(String key, View view) {
		if(cacheAble){
			cacheMap.put(key, view);
		}
	}
	
	/**
	 * Turns the cache on or off for later calls; views already stored stay in the map.
	 */
	public void setCacheAble(boolean cacheAble){
		this.cacheAble = cacheAble;
	}
	
	//**** CompCover: Album / Playlist ****//
	public HorizontalScrollView createCompCoverCell(Context context, View convertView, Module module, CompCoverListener compCoverListener) {

		// The caller's setting is saved and caching forced on, so each cover in the strip is kept
		// and found again on the next rebind; the saved value is put back before returning.
		boolean cacheAble = this.cacheAble;
		this.cacheAble = true;
		// The 10dp spacing is converted to pixels once and used for both the strip padding and the
		// gaps between covers.
		int padding10dip = DeviceUtils.dip2px(context, 10);
		HorizontalScrollView parentView = null;
		LinearLayout childView = null;
		boolean canResue = false;
		
		// A recycled strip is reused only if its first child is the LinearLayout this method adds;
		// its old covers are removed before it is filled again.
		if (convertView != null && convertView instanceof HorizontalScrollView) {
			parentView = (HorizontalScrollView) convertView;
			if (parentView.getChildCount() > 0 && parentView.getChildAt(0) instanceof LinearLayout) {
				childView = (LinearLayout) parentView.getChildAt(0);
				childView.removeAllViews();
				canResue = true;
			}
		}

		// Otherwise a new strip is built: a HorizontalScrollView with its scroll bar hidden,
		// holding one horizontal LinearLayout padded 10dp on each side.
		if (!canResue) {
			//create horizontail scrollview and content linearlayout
			parentView = new HorizontalScrollView(context);
			parentView.setHorizontalScrollBarEnabled(false);
			
			childView = new LinearLayout(context);
			childView.setPadding(padding10dip, 0, padding10dip, 0);
			childView.setOrientation(LinearLayout.HORIZONTAL);
			parentView.addView(childView);;
		}
		
		//create CompCover
		for(int j = 0; j < module.getList().size(); j++){
			Object obj = module.getList().get(j);
			String cacheKey = getCacheKey(obj);
			// Since caching is on here, this also detaches a cover still sitting in an earlier
			// strip so it can be added to this one.
			View cacheView = getCacheView(cacheKey);
			
			CompCover view = null;
			if (cacheView != null && cacheView instanceof CompCover) {
				view = (CompCover) cacheView;
			}
			// Title, image and data tag are set only on a new cover. A cached cover keeps what it
			// showed when it was created, and an item that is neither Album nor Playlist gets an
			// empty cover.
			if (view == null) {
				view = new CompCover(context);
				if(obj instanceof Album){
					Album album = (Album) obj;
					view.setMainTitle(album.getAlbumName());
					view.setSubTitle(ZensaviaUtils.getArtistNAlbumDisplayStr(album.getArtists(), null));
					view.setThumbil(album.getAlbumImageUrl());
					view.setTag(R.id.tag_album, album);
					view.hasSubTitle(true);
				}else if(obj instanceof Playlist){
					Playlist playlist = (Playlist) obj;
					view.setModle(CompCover.CompCoverModle.Playlist.getValue());
					view.setMainTitle(playlist.getPlaylistName());
					view.setThumbil(playlist.getThumbnailUrl());
					view.setTag(R.id.tag_playlist, playlist);
					view.hasSubTitle(false);
				}
				saveCache(cacheKey, view);
			}
			// The module tag and listener are set on every pass, cached covers included, so clicks
			// report the current module.
			view.setTag(R.id.tag_module, module);
			view.setCompCoverListener(compCoverListener);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Every cover after the first gets a 10dp left margin. For three covers the left
			// margins are 0, 10dp and 10dp, inside the 10dp padding at both ends of the strip.
			if(j > 0){
				layoutParams.setMargins(padding10dip, 0, 0, 0);
			}
			childView.addView(view, layoutParams);
		}

		this.cacheAble = cacheAble;
		return parentView;
	}
	
	//**** News ****//
	public CompNewsCell createCompNewsCell(Context context, View convertView, News section, View.OnClickListener onClickListener) {
		String cacheKey = getCacheKey(section);
		View cacheView = getCacheView(cacheKey);
		
		CompNewsCell view = null;
		if (cacheView != null && cacheView instanceof CompNewsCell) {
			view = (CompNewsCell) cacheView;
		}
		if (view == null) {
			if (convertView != null && convertView instanceof CompNewsCell) {
				view = (CompNewsCell) convertView;
			} else {
				//create compNewsCell
				view = new CompNewsCell(context);
				view.setOnClickListener(onClickListener);
			}
			view.setThumbil(section.getThumbnailUrl());
			view.setTitle(section.getNewsTitle());
			view.setContent(section.getShortContent());
			view.setTag(R.id.tag_news, section);
			
			saveCache(cacheKey, view);
		}
		return view;
	}
	
	/**
	 * Works like createCompNewsCell, but takes its image, title, text and tag from a WebSite and
	 * uses the web-site tag key.
	 */
	public CompNewsCell createCompWebSiteCell(Context context, View convertView, WebSite section, View.OnClickListener onClickListener) {
		String cacheKey = getCacheKey(section);
		View cacheView = getCacheView(cacheKey);
		
		CompNewsCell view = null;
		if (cacheView != null && cacheView instanceof CompNewsCell) {
			view = (CompNewsCell) cacheView;
		}
		if (view == null) {
			if (convertView != null && convertView instanceof CompNewsCell) {
				view = (CompNewsCell) convertView;
			} else {
				//create compNewsCell
				view = new CompNewsCell(context);
				view.setOnClickListener(onClickListener);
			}
			view.setThumbil(section.getImageUrl());
			view.setTitle(section.getTitle());
			view.setContent(section.getDescription());
			view.setTag(R.id.tag_website, section);
			
			saveCache(cacheKey, view);
		}
		return view;
	}
	
	//**** ModuleTypes.Chart ****//
	//**** ModuleTypes.Video ****//
	//**** ModuleTypes.Album ****//
	//**** ModuleTypes.PlaylistList ****//
	public CompChartCell createCompChartCell(Context context, View convertView, Module module, Object obj){
		String cacheKey = getCacheKey(obj);
		View cacheView = getCacheView(cacheKey);
		
		CompChartCell view = null;
		if (cacheView != null && cacheView instanceof CompChartCell) {
			view = (CompChartCell) cacheView;
		}
		if (view == null) {
			boolean isFree;
			boolean isXQ;
			boolean isHQ;
			boolean isDownloaded = false;
			boolean isVideo;
			boolean isDownloadingSong = false;
			boolean isNowPlayingSong = false;
			boolean isFavourite = false;
			if (convertView != null && convertView instanceof CompChartCell) {
				view = (CompChartCell) convertView;
			} else {
				//create compChartCell
				view = new CompChartCell(context);
			}
			
			// A recycled convertView may still show an earlier song's icons or dimming, so these
			// are reset before the branch for this item runs.
			view.setTag(R.id.tag_module, module);
			view.hideIcon();
			view.setTextDim(false);
			if(Constants.ModuleTypes.Album.equals(module.getModuleType())){
				Album album = (Album) obj;
				view.setTag(R.id.tag_album, album);
				view.setMode(CompChartCellModle.Album);
				view.setMainTitle(album.getAlbumName());
				view.setSubTitle(ZensaviaUtils.getArtistNAlbumDisplayStr(album.getArtists(), null));
				view.setThumbil(album.getAlbumImageUrl());
				view.setNowPlayingIconVisiable(false);
				
				//favourite icon
				isFavourite = mFavouriteManager.getAlbumFavouriteStatus(album.getAlbumId());
				view.setIsFavourite(isFavourite);
				
				
			}else if(Constants.ModuleTypes.Video.equals(module.getModuleType())){
				//*** Video Cover ****//
				view.setMode(CompChartCellModle.Video);
				Video video = null;
				
				// A Video module may hold Song items as well as Video items; a Song is converted
				// to a Video first, so the fields below read the same way.
				if(obj instanceof Video){
					video = (Video) obj;
				}else if(obj instanceof Song){
					Song song = (Song) obj;
					video = ZensaviaUtils.chagneSongToVideo(song);
				}
				view.setTag(R.id.tag_video, video);
				
				String thumbil;
				thumbil = video.getImageUrl();
				// Falls back to the first artist's image when the video has none. The thumbnail is
				// cleared if both are empty.
				if(StringUtils.isEmpty(thumbil) && video.getArtists() != null && video.getArtists().size() > 0){
					thumbil = video.getArtists().get(0).getArtistImageUrl();
				}
				view.setThumbil(thumbil);
				view.setNowPlayingIconVisiable(false);
				view.setMainTitle(video.getVideoName());
				view.setSubTitle(ZensaviaUtils.getArtistNAlbumDisplayStr(video.getAlbumName(), video.getArtists()));
				
			}else if(Constants.ModuleTypes.VideoAlbumList.equals(module.getModuleType())){
				//*** VideoAlbumList ****//
				Album album = (Album) obj;
				view.setTag(R.id.tag_album, album);
				view.setMode(CompChartCellModle.VideoAlbumList);
				view.setMainTitle(album.getAlbumName());
				view.setSubTitle(ZensaviaUtils.getArtistNAlbumDisplayStr(album.getArtists(), null));
				view.setThumbil(album.getAlbumImageUrl());
				view.setNowPlayingIconVisiable(false);
			}else if(Constants.ModuleTypes.PlaylistList.equals(module.getModuleType())){
				//*** Playlist Cover***//
				Playlist playlist = (Playlist) obj;
				view.setTag(R.id.tag_playlist, playlist);
				// Playlist rows reuse the Album display mode and show the playlist's about text as
				// the subtitle.
				view.setMode(CompChartCellModle.Album);
				view.setMainTitle(playlist.getPlaylistName());
				view.setSubTitle(playlist.getAbout());
				view.setThumbil(playlist.getThumbnailUrl());
				view.setNowPlayingIconVisiable(false);
			}
			else{
				//****Song Cover ****//
				Song song = (Song) obj;
				view.setTag(R.id.tag_song, song);
				view.setMainTitle(song.getSongName());
				// Only the first album of the song is shown next to its artists; with no albums
				// the subtitle shows the artists alone.
				if(song.getAlbums() != null && song.getAlbums().size() > 0 ){
					view.setSubTitle(ZensaviaUtils.getArtistNAlbumDisplayStr(song.getArtists(), song.getAlbums().get(0)));
				}else{
					view.setSubTitle(ZensaviaUtils.getArtistNAlbumDisplayStr(song.getArtists(), null));
				}
				String thumbil = ZensaviaUtils.getSongImageUrl(song);
				view.setThumbil(thumbil);
				
				isFree = song.getIsFree();
				isHQ = song.getHQAvailable();
				isXQ = song.getXQAvailable();
				isVideo = song.getHasVideo();
				
				// The context must be a MainActivity, because the player controller and user are
				// reached through it; any other context makes this cast throw.
				MainActivity mContext = (MainActivity) context;
				String playingSongId = mContext.getZensaviaApplication().getPlayerController().getPlayingId();
				// A null playing id means nothing is playing, so no row is marked as now playing.
				if(playingSongId == null){
					isNowPlayingSong = false;
				}else if(playingSongId.equals(song.getSongId())){
					isNowPlayingSong = true;
				}else{
					isNowPlayingSong = false;
				}
				
				// A null status means the song has no download entry. That and a failed download
				// leave the download button active. Any other status dims it: a finished download
				// counts as downloaded, and any status between counts as downloading.
				Integer downloadStatus = mDownloadManager.getDownItemStatus(song.getSongId());
				if(downloadStatus == null || downloadStatus == DownloadManager.downloadStatus.DOWNLOAD_FAILURE.getValue()){

					//undim download button
					view.dimmedDownloadBtn(false);
					
					//dim text
					ZensaviaUser user = mContext.getZensaviaApplication().getZensaviaUser();
					// For a song not on the device, the text is dimmed when the user is offline.
					if(user.isOffline()){
						view.setTextDim(true);
					}else{
						view.setTextDim(false);
					}
					
				}else{
					//dim download button
					view.dimmedDownloadBtn(true);
					
					if(downloadStatus == DownloadManager.downloadStatus.DOWNLOAD_FINISH.getValue()){
						isDownloaded = true;
					}else{
						isDownloadingSong = true;
					}
				}
				
				// The failure icon appears only for a failed download listed in the
				// TrackInDownloading module; in other lists a failed song looks like one never
				// downloaded.
				if(downloadStatus != null && downloadStatus == DownloadManager.downloadStatus.DOWNLOAD_FAILURE.getValue() && Constants.ModuleTypes.TrackInDownloading.equals(module.getModuleType())){
					// should show download failure icon 
					view.showDownloadFailureIcon(true);
				} else {
					view.showDownloadFailureIcon(false);
				}
				
				//favourite
				isFavourite = mFavouriteManager.getSongFavouriteStatus(song.getSongId());
				view.setIsFavourite(isFavourite);
				
				// All icon flags are passed in one call so the cell can decide which ones to show
				// together.
				view.setIconShow(isFree, isHQ, isXQ, isVideo, isDownloadingSong, isDownloaded, isNowPlayingSong);

				// Among song lists, Chart rows add the rank and its new, up and down markers, and
				// module types not named here fall back to the playlist mode.
				if(Constants.ModuleTypes.Chart.equals(module.getModuleType())){
					view.setMode(CompChartCellModle.SongInRanking);
					view.setRanking(song.getRank(), song.getIsNew(), song.getIsUp(), song.getIsDown());
				}else if(Constants.ModuleTypes.TrackInAlbum.equals(module.getModuleType())){
					view.setMode(CompChartCellModle.SongInAlbum);
				}else if (Constants.ModuleTypes.TrackInPlaylistSearch.equals(module.getModuleType())) {
					view.setMode(CompChartCellModle.SongInPlaylistSearch);
				}else{
					view.setMode(CompChartCellModle.SongInPlaylist);
				}	
			}
			
			saveCache(cacheKey, view);
		}
		
		return view;
	}
	
	//**** Genre: left and right genre ****//
	public CompGenre createCompGenre(Context context, View convertView, List list, CompGenreListener compGenreListener){
		String cacheKey = getCacheKey(list);
		View cacheView = getCacheView(cacheKey);
		
		CompGenre view = null;
		if (cacheView != null && cacheView instanceof CompGenre) {
			view = (CompGenre) cacheView;
		}
		
		if(view == null){
			if(convertView != null && convertView instanceof CompGenre){
				view = (CompGenre) convertView;
			}else{
				view = new CompGenre(context);
				view.setCompGenreListener(compGenreListener);
			}
			
			//set genre name and url
			String westShow = null;
			String westImage = null;
			String eastShow = null;
			String eastImage = null;
			
			Genre westGenre = (Genre) list.get(0);
			westShow = westGenre.getGenreName();
			westImage = westGenre.getImageUrl();
			view.setTag(R.id.tag_left_genre, westGenre);
			
			if(list.size() > 1){
				Genre eastGenre = (Genre) list.get(1);
				eastShow = eastGenre.getGenreName();
				eastImage = eastGenre.getImageUrl();
				view.setTag(R.id.tag_right_genre, eastGenre);
			}
			
			view.setText(westShow, eastShow);
			view.setImageUrl(westImage, eastImage);
			
			saveCache(cacheKey, view);
		}
		return view;
	}
	
	//**** CompRadioCell ****//
	public CompRadioCell createCompRadioCell(Context context, View convertView, Radio radio) {
		String cacheKey = getCacheKey(radio);
		View cacheView = getCacheView(cacheKey);
		
		CompRadioCell view = null;
		if (cacheView != null && cacheView instanceof CompRadioCell) {
			view = (CompRadioCell) cacheView;
		}
		if (view == null) {
			if (convertView != null && convertView instanceof CompRadioCell) {
				view = (CompRadioCell) convertView;
			} else {
				//create compRadioCell
				view = new CompRadioCell(context);
			}
			view.setName(radio.getName());
			view.setAvatarImage(radio.getAvatarUrl());
			view.setBackgroundImage(radio.getBackgroundImageUrl());
			// The edit button shows only for radios whose type equals the Private radio type
			// value.
			view.setEditBtnVisibility(Constants.RadioType.Private.getValue().equals(radio.getType()));
			saveCache(cacheKey, view);
		}
		view.setTag(R.id.tag_radio, radio);
		return view;
	}

	//** Related artists **//
	public HorizontalScrollView createRelatedArtistsCell(Context context, View convertView, Module module, View.OnClickListener onClickListener){
		boolean cacheAble = this.cacheAble;
		this.cacheAble = true;
		int padding10dip = DeviceUtils.dip2px(context, 10);
		HorizontalScrollView parentView = null;
		LinearLayout childView = null;
		boolean canResue = false;
		
		if (convertView != null && convertView instanceof HorizontalScrollView) {
			parentView = (HorizontalScrollView) convertView;
			if (parentView.getChildCount() > 0 && parentView.getChildAt(0) instanceof LinearLayout) {
				childView = (LinearLayout) parentView.getChildAt(0);
				childView.removeAllViews();
				canResue = true;
			}
		}

		if (!canResue) {
			//create horizontail scrollview and content linearlayout
			parentView = new HorizontalScrollView(context);
			parentView.setHorizontalScrollBarEnabled(false);
			
			childView = new LinearLayout(context);
			childView.setOrientation(LinearLayout.HORIZONTAL);
			parentView.addView(childView);;
		}
		
		//create CompArtistRelatedCell
		List<Artist> artists = module.getList();
		for(int j = 0; j < artists.size(); j++){
			Artist artist = artists.get(j);
			String cacheKey = getCacheKey(artist);
			View cacheView = getCacheView(cacheKey);
			
			CompArtistRelatedCell view = null;
			if (cacheView != null && cacheView instanceof CompArtistRelatedCell) {
				view = (CompArtistRelatedCell) cacheView;
			}
			// Text, image, tags and listener are set only when a cell is created, so a cached cell
			// keeps the module and listener it was first given.
			if (view == null) {
				view = new CompArtistRelatedCell(context);
				view.setArtistTxt(artist.getArtistName());
				view.setArtistImageUrl(artist.getArtistImageUrl());
				view.setTag(R.id.tag_aritist, artist);
				view.setTag(R.id.tag_module, module);
				view.setOnClickListener(onClickListener);
				
				saveCache(cacheKey, view);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Each cell gets 10dp on both sides and 20dp above. For two artists the gap between
			// them is 20dp, with 10dp at each end of the strip.
			layoutParams.setMargins(padding10dip, DeviceUtils.dip2px(context, 20), padding10dip, 0);
			childView.addView(view, layoutParams);
		}

		this.cacheAble = cacheAble;
		return parentView;		
	}
	
	//** Concert **//
	public CompArtistConcert createCompArtistConcert(Context context, View convertView, Concert concert, View.OnClickListener onClickListener){
		String cacheKey = getCacheKey(concert);
		View cacheView = getCacheView(cacheKey);
		
		CompArtistConcert view = null;
		if (cacheView != null && cacheView instanceof CompArtistConcert) {
			view = (CompArtistConcert) cacheView;
		}
		if (view == null) {
			if (convertView != null && convertView instanceof CompArtistConcert) {
				view = (CompArtistConcert) convertView;
			} else {
				view = new CompArtistConcert(context);
			}
			saveCache(cacheKey, view);
		}
		view.setTag(R.id.tag_concert, concert);
		view.setBannerImage(concert.getImageUrl());
		view.setTitle(concert.getName());
		view.setAbout(concert.getAbout());
		view.setOnClickListener(onClickListener);
		
		return view;
	}
	
	//** Upcoming Concert **//
	public CompArtistConcert createCompArtistConcert(Context context, View convertView, UpcomingConcert upcomingConcert, View.OnClickListener onClickListener){
		String cacheKey = getCacheKey(upcomingConcert);
		View cacheView = getCacheView(cacheKey);
		
		CompArtistConcert view = null;
		if (cacheView != null && cacheView instanceof CompArtistConcert) {
			view = (CompArtistConcert) cacheView;
		}
		if (view == null) {
			if (convertView != null && convertView instanceof CompArtistConcert) {
				view = (CompArtistConcert) convertView;
			} else {
				view = new CompArtistConcert(context);
			}
			saveCache(cacheKey, view);
		}
		view.setTag(R.id.tag_upcoming_concert, upcomingConcert);
		view.setBannerImage(upcomingConcert.getImageUrl());
		view.setTitle(upcomingConcert.getTitle());
		view.setAbout(upcomingConcert.getShortContent());
		view.setOnClickListener(onClickListener);
		
		return view;
	}
	
	//** CompRelatedArtistsItem: an item/row in the list of related artists **//
	public CompRelatedArtistsItem createCompRelatedArtistsItem(Context context, View convertView, Artist artist, View.OnClickListener onClickListener){
		CompRelatedArtistsItem view = null;
		if (convertView != null && convertView instanceof CompRelatedArtistsItem) {
			view = (CompRelatedArtistsItem) convertView;
		} else {
			view = new CompRelatedArtistsItem(context);
		}
		view.setNameTxt(artist.getArtistName());
		view.setProfileImg(artist.getArtistImageUrl());
		view.setOnClickListener(onClickListener);
		view.setTag(R.id.tag_aritist, artist);
		return view;
	}

    /**
     * No cache here either. The subtitle uses the song's first album when there is one, and the
     * highlight string is passed to the cell together with the lyric text.
     */
    public CompLyricCell createCompLyricCell(Context context, View convertView, Song song, String highLight, View.OnClickListener onClickListener) {
       CompLyricCell view = null;
        if (convertView != null && convertView instanceof CompLyricCell) {
            view = (CompLyricCell) convertView;
        } else {
            view = new CompLyricCell(context);
        }
        view.setMainTitle(song.getSongName());

        Album album = null;
        if (song.getAlbums() != null && song.getAlbums().size() > 0) {
            album = song.getAlbums().get(0);
        }
        view.setSubTitle(ZensaviaUtils.getArtistNAlbumDisplayStr(song.getArtists(), album));
        view.setThumbil(song.getImageUrl());
        view.setLyric(song.getLyric(), highLight);
        view.setTag(R.id.tag_song, song);
        view.setOnClickListener(onClickListener);
        return view;
    }
}
