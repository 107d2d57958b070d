/*
 * Handles taps on chart cells in a list. Depending on the cell, it plays songs or videos, opens
 * album, artist or video-album pages, toggles favourites, starts downloads, adds items to
 * playlists, and shows or hides one cell's "more" panel at a time. The expanded position, the
 * expanded cell and an animation guard are shared by every button handler, and each action handler
 * ends by calling onMoreButtonClick to close the panel. Three explore lists are fetched on
 * background threads as soon as the listener is built. They replace the module's own list when a
 * tap comes from a three-item home module with a matching id.
 */
package com.zensavia.music.listener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.zensavia.music.Constants;
import com.zensavia.music.ZensaviaPlayerController;
import com.zensavia.music.adapter.ZensaviaModuleAdapter;
import com.zensavia.music.component.CompChartCell;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ZensaviaFragment;
import com.zensavia.music.fragment.album.AlbumDetailFragment;
import com.zensavia.music.fragment.artist.ArtistMainFragment;
import com.zensavia.music.fragment.artist.ArtistVideoAlbumFragment;
import com.zensavia.music.fragment.artist.ReleatedArtistsFragment;
import com.zensavia.music.fragment.playList.AddToPlaylistFragment;
import com.zensavia.music.manager.download.DownloadManager;
import com.zensavia.music.manager.favourite.FavouriteManager;
import com.zensavia.music.pojo.Album;
import com.zensavia.music.pojo.AlbumDetail;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.Video;
import com.zensavia.music.pojo.api.AlbumDetailResponse;
import com.zensavia.music.pojo.api.PagerResponse;
import com.zensavia.music.pojo.api.SongPagerResponse;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance is bound to one fragment and one ListView. The fragment supplies the application,
 * the activity and the navigation, and the list is scrolled and refreshed from here.
 */
public class ZensaviaCompChartCellListener implements CompChartCell.CompChartCellListener {

    private ZensaviaFragment mFragment = null;
    private ListView mListView = null;

    protected FavouriteManager mFavouriteManager = null;
    protected DownloadManager mDownloadManager = null;

    /**
     * A value of -1 means no cell is recorded as expanded. It is kept together with
     * chartCellExpedCell, and both are reset only when a collapse animation ends.
     */
    protected int chartCellExpedPosition = -1;
    protected CompChartCell chartCellExpedCell = null;
    /**
     * Guard shared by every path through onMoreButtonClick. While it is true, further taps on the
     * more button are ignored.
     */
    private boolean isRunningAnimation = false;
    /**
     * Cached explore lists, written by the worker threads in initList. Null means the list is not
     * loaded yet or its fetch threw, and a later tap that needs it starts the fetch again.
     */
    private List<Song> mExploreLocalSongList;
    private List<Song> mExploreNewSongList;
    private List<Video> mExploreVideoList;

    /**
     * The managers are taken from the application, and all three explore lists start loading at
     * once. The fragment must therefore already reach its application when this runs.
     */
    public ZensaviaCompChartCellListener(ZensaviaFragment fragment, ListView listView) {
        super();
        mFragment = fragment;
        mListView = listView;
        mDownloadManager = mFragment.getZensaviaApplication().getDownloadManager();
        mFavouriteManager = mFragment.getZensaviaApplication().getFavouriteManager();
        initList();
    }

    /**
     * Replaces the play queue with songList and then starts the given song. The order matters
     * because the song is played from the queue that was just set.
     */
    protected void playSong(Song song, List<Song> songList) {
        mFragment.getZensaviaApplication().getPlayerController();
        ZensaviaPlayerController playerController = mFragment.getZensaviaApplication().getPlayerController();
        playerController.setPlayQueueList(songList, false);
        playerController.playSongNow(song);
    }

    /**
     * Preload only. Index 0 matches none of the play branches in initList, so nothing starts
     * playing when the lists arrive.
     */
    private void initList() {
        initList(0, null, null);
    }

    /**
     * Fetches each explore list that is still null, one thread per list. When that list arrives,
     * index picks what to play: 1 plays the local chart from the given song, 2 plays new releases,
     * and 3 plays the video. A list that is already loaded is not fetched again and does not
     * trigger playback here.
     */
    private void initList( final int index ,final Song song, final Video video) {
        if (mExploreLocalSongList == null) {
            Thread thread = new Thread(){
                public void run() {
                    try {
                        // Chart list of type "local". On success the list is stored before it is
                        // played, so later taps find it cached.
                        SongPagerResponse mSongPagerResponse = mFragment.getZensaviaApplication().getMainApiManager().getChatApiManager().getChartList("local");
                        mExploreLocalSongList = mSongPagerResponse.getSongList();
                        if(index == 1){
                            playExploreSongList(mExploreLocalSongList, song);
                        }
                    } catch (Exception e) {
                       // The failure is only printed. The list stays null, so the next tap on that
                       // module calls initList again.
                       e.printStackTrace();
                    }
                }
            };
            thread.start();
        }
        if (mExploreNewSongList == null) {
            Thread thread = new Thread(){
                public void run() {
                    try {
                        // Only the first page of new releases of type "all" is loaded. Songs on
                        // later pages are never part of this explore queue.
                        PagerResponse pagerResponse = mFragment.getZensaviaApplication().getMainApiManager().getSongApiManager().getNewReleaseSongListOfSpecificType("all", 1);
                        mExploreNewSongList = pagerResponse.getData();
                        if(index == 2){
                            playExploreSongList(mExploreNewSongList, song);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        }
        if(mExploreVideoList == null){
            Thread thread = new Thread(){
                public void run() {
                    try {
                        // First page of the video group "new".
                        PagerResponse pagerResponse = mFragment.getZensaviaApplication().getMainApiManager().getVideoApiManager().getVideoListByVideoGroupId("new", 1);
                        mExploreVideoList = pagerResponse.getData();
                        if(index == 3){
                            // Video playback goes through the activity, so it is posted to the UI
                            // thread. The song branches above call the player controller directly
                            // from the worker thread.
                            mFragment.getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    playVideo(mExploreVideoList, video);
                                }
                            });
                        }
                    } catch (Exception e) {
                       e.printStackTrace();
                    }
                }
            };
            thread.start();
        }

    }

    /**
     * Returns true when the module id is "chart" or "newsong", ignoring case. The caller then
     * stops, because the full explore list is played instead of the module's own three items. If
     * the list is still loading, playback happens later from initList, and the caller has already
     * returned.
     */
    protected boolean setExploreSongList(Song song, String id){
        boolean hasPlayExploreSongList = true;
        // 处理音乐 ： 本地soliton歌曲列表，本地最新歌曲列表
        if ("chart" .equalsIgnoreCase(id)) {
            if (mExploreLocalSongList == null) {
                initList(1, song, null);
            } else {
                playExploreSongList(mExploreLocalSongList, song);
                // Only the chart id with a cached list switches to the player page. The "newsong"
                // branch and the deferred branches leave the current page as it is.
                mFragment.getMainActivity().getMainTabFragment().toPlayerPage();

            }
        } else if ("newsong" .equalsIgnoreCase(id)){
            if(mExploreNewSongList == null){
                initList(2, song, null);
            }else {
                playExploreSongList(mExploreNewSongList, song);
            }
        }else {
            hasPlayExploreSongList = false;
        }
        return hasPlayExploreSongList;
    }


    /**
     * Plays songList as the new queue, starting at the entry whose name matches the tapped song,
     * ignoring case. Example: a tap on "Hello" in a three-item module, with a 50-song list holding
     * "hello" at index 7, queues all 50 songs and plays item 7. If no name matches, the tapped
     * object itself is played with the explore queue.
     */
    private void playExploreSongList(List<Song> songList, Song song){
        mFragment.getZensaviaApplication().getPlayerController();
        ZensaviaPlayerController playerController = mFragment.getZensaviaApplication().getPlayerController();
        Song touchsong = song;
        for (Song song1:songList){
            if(song.getSongName().equalsIgnoreCase(song1.getSongName())){
                touchsong = song1;
                break;
            }
        }
        playerController.setPlayQueueList(songList, false);
        playerController.playSongNow(touchsong);
    }

    /**
     * Unlike the song ids, "newvideo" is compared case-sensitively. It returns true even when the
     * list is still loading, so the tap is consumed and playback waits for the fetch.
     */
    private boolean setExploreVideoList(Video video, String id){
        boolean hasPlayExploreVideoList;
        if("newvideo".equals(id)){
            if(mExploreVideoList == null){
                initList(3, null, video);
            }else {
                playVideo(mExploreVideoList, video);
            }
            hasPlayExploreVideoList = true;
        }else {
            hasPlayExploreVideoList = false;
        }
        return hasPlayExploreVideoList;

    }

    /**
     * Plays the first list entry whose name equals the tapped video's name exactly, with the whole
     * list. If no name matches, nothing is played.
     */
    private void playVideo(List<Video> videoList, Video video){
        for(Video temp:videoList){
            if(video.getVideoName().equals(temp.getVideoName())){
                mFragment.getMainActivity().playVideo(temp, videoList);
                break;
            }
        }
    }

    @Override
    public void onItemClick(CompChartCell compChartCell) {
        com.zensavia.music.pojo.Module module = (com.zensavia.music.pojo.Module) compChartCell.getTag(R.id.tag_module);
        if (Constants.ModuleTypes.Album.equals(module.getModuleType())) {
            Album album = (Album) compChartCell.getTag(R.id.tag_album);

            AlbumDetailFragment albumDetailFragment = AlbumDetailFragment.newInstance(album);

            mFragment.getNavigationFragment().pushFragment(albumDetailFragment);

        } else if (Constants.ModuleTypes.Chart.equals(module.getModuleType()) || Constants.ModuleTypes.Track.equals(module.getModuleType())
                || Constants.ModuleTypes.TrackInAlbum.equals(module.getModuleType())
                || Constants.ModuleTypes.TrackInPlaylistSearch.equals(module.getModuleType())
                || Constants.ModuleTypes.TrackInDownloading.equals(module.getModuleType())) {
            Song song = (Song) compChartCell.getTag(R.id.tag_song);
            if (song.isVideo()) {

                // A song flagged as video is converted, together with every song of the module,
                // into Video objects so the player receives a video list. The offline and download
                // check further down is not applied on this path.
                Video video = ZensaviaUtils.chagneSongToVideo(song);
                List<Song> playQueueList = module.getList();
                List<Video> videoList = new ArrayList<Video>();
                for(Song _song : playQueueList){
                    Video _video = ZensaviaUtils.chagneSongToVideo(_song);
                    videoList.add(_video);
                }
                mFragment.getMainActivity().playVideo(video, videoList);
            } else {
                // For album tracks, a play-album analytics event is sent for the song's first
                // album before playback. Songs without albums send nothing.
                if (Constants.ModuleTypes.TrackInAlbum.equals(module.getModuleType())) {
                    //Play Album
                    if (song.getAlbums().size() > 0) {
                        Album album = song.getAlbums().get(0);
                        mFragment.getZensaviaApplication().getAnalyticsTracker().sendPlayAlbumEvent(album.getAlbumId(), album.getAlbumName(), album.getArtists());
                    }
                }
                // Null when the download manager has no entry for this song.
                Integer status = mDownloadManager.getDownItemStatus(song.getSongId());

                ZensaviaUser user = mFragment.getZensaviaApplication().getZensaviaUser();
                // Online users can play any song. Offline users can play only songs whose download
                // status is finished, and any other tap is ignored without a message.
                if (!user.isOffline() || (user.isOffline() && status != null && status == DownloadManager.downloadStatus.DOWNLOAD_FINISH.getValue())) {
                    List<Song> songList = module.getList();
                    // 当为three时 表示首页的三个模块
                    if(songList.size() == 3 && setExploreSongList(song, module.getModuleId())){
                        return;
                    }else {
                        // Plays from the module's own list, then opens the player page.
                        playSong(song,songList);
                        mFragment.getMainActivity().getMainTabFragment().toPlayerPage();
                    }
                }
            }

        } else if (Constants.ModuleTypes.Video.equals(module.getModuleType())) {
            // A cell without a video tag does nothing.
            Video video = (Video) compChartCell.getTag(R.id.tag_video);
            if (video != null) {
                List<Video> videoList = module.getList();
                // 当为three时 表示首页的三个模块
                if(videoList.size() == 3 && setExploreVideoList(video, module.getModuleId())){
                    return;
                }else {
                    mFragment.getMainActivity().playVideo(video, videoList);
                }
            }

        } else if (Constants.ModuleTypes.VideoAlbumList.equals(module.getModuleType())) {
            Album album = (Album) compChartCell.getTag(R.id.tag_album);
            // Opens the video album page from the album's name and id.
            ArtistVideoAlbumFragment artistVideoAlbumFragment = ArtistVideoAlbumFragment.newInstance(album.getAlbumName(), album.getAlbumId());
            mFragment.getNavigationFragment().pushFragment(artistVideoAlbumFragment);
        }

    }

    @Override
    public void onMoreButtonClick(CompChartCell compChartCell) {

        ZensaviaUser user = mFragment.getZensaviaApplication().getZensaviaUser();
        if (user.isOffline()) {
            mFragment.getMainActivity().popOfflineAlert();
            return;
        }

        // Taps are ignored while an expand or collapse animation runs. The flag is cleared in the
        // animation-end callbacks, or at once when no animation starts.
        if (!isRunningAnimation) {

            isRunningAnimation = true;

            // The untagged tag holds the cell's list position as an Integer. A cell without it
            // releases the guard at once and changes nothing.
            if (compChartCell.getTag() != null) {

                int position = ((Integer) compChartCell.getTag()).intValue();

                // A second tap on the recorded position closes it. A tap on any other position
                // moves the expanded state to the new cell.
                if (chartCellExpedPosition == position) {
                    // collapse the expanded cell
                    if (chartCellExpedCell != null && chartCellExpedCell.isMoreVisiable()) {
                        // The recorded cell and position are cleared, and the guard released, only
                        // when the collapse animation finishes.
                        chartCellExpedCell.setMoreVisiableWithAnim(false, new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                chartCellExpedPosition = -1;
                                chartCellExpedCell = null;
                                isRunningAnimation = false;
                            }

                        });

                    } else {
                        // Nothing is animated, so the guard is released here. The recorded cell
                        // and position stay as they were.
                        isRunningAnimation = false;
                    }

                } else {

                    // collapse the expanded cell
                    if (chartCellExpedCell != null && chartCellExpedCell.isMoreVisiable()) {
                        // The previous cell closes with no listener, so only the new cell's
                        // animation end releases the guard.
                        chartCellExpedCell.setMoreVisiableWithAnim(false, null);
                    }

                    // The new cell is recorded before its animation starts, so the end callback
                    // below reads its position from the same cell.
                    chartCellExpedPosition = position;
                    chartCellExpedCell = compChartCell;

                    // expand the cell
                    chartCellExpedCell.setMoreVisiableWithAnim(!chartCellExpedCell.isMoreVisiable(), new AnimatorListenerAdapter() {

                        // After the toggle animation, the list is repositioned only when the cell
                        // sits at the last or second-to-last visible row.
                        @Override
                        public void onAnimationEnd(Animator animation) {

                            int position = ((Integer)chartCellExpedCell.getTag()).intValue();

                            // Example: rows 10 to 15 are visible and row 14 was expanded, so
                            // setSelection(10) puts row 10 at the top. When the list holds exactly
                            // one item, the offset is 2 instead of 0.
                            if (position == mListView.getLastVisiblePosition() || position == mListView.getLastVisiblePosition() - 1) {
                                int offset;

                                if (mListView.getCount() == 1) {
                                    offset = 2;
                                } else {
                                    offset = 0;
                                }

                                mListView.setSelection(mListView.getFirstVisiblePosition() + offset);
                            }

                            // The guard is released after any repositioning, so no new tap can
                            // start while the scroll is applied.
                            isRunningAnimation = false;
                        }
                    });
                }
            } else {
                isRunningAnimation = false;
            }
        }
    }

    @Override
    public void onFavouriteButtonClick(CompChartCell compChartCell) {
        Song song = (Song) compChartCell.getTag(R.id.tag_song);
        if (song != null) {
            addOrRemoveFavouriteSong(song);
        } else {
            Album album = (Album) compChartCell.getTag(R.id.tag_album);
            if (album != null) {
                addOrRemoveFavouriteAlbum(album);
            }
        }
        onMoreButtonClick(compChartCell);

    }

    @Override
    public void onDownloadButtonClick(CompChartCell compChartCell) {
        // Expired users only get a warning. The panel is still closed afterwards.
        if (!mFragment.getZensaviaApplication().getZensaviaUser().isExpired()) {
            Song song = (Song) compChartCell.getTag(R.id.tag_song);
            if (song != null) {
                // Room is checked for a single song before the download is queued.
                if (mDownloadManager.canDownload(1)) {
                    mDownloadManager.downSingleSong(song);
                } else {
                    mFragment.getMainActivity().showDownloadLimitWarnning();
                }

            } else {
                Album album = (Album) compChartCell.getTag(R.id.tag_album);
                if (album != null) {
                    // For an album, the track list is fetched first. All songs are then queued
                    // only if there is room for all of them, otherwise the limit warning is shown
                    // and none are queued.
                    ZensaviaAsyncTask<String, Void, AlbumDetailResponse> task = new ZensaviaAsyncTask<String, Void, AlbumDetailResponse>(mFragment.getActivity()) {

                        @Override
                        protected AlbumDetailResponse doInBackground(String albumId)
                                throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                            AlbumDetailResponse albumDetailResponse = mFragment.getMainActivity().getZensaviaApplication().getMainApiManager()
                                    .getAlbumApiManager().getAlbumDetails(albumId);
                            return albumDetailResponse;
                        }

                        @Override
                        protected void doOnSuccess(AlbumDetailResponse albumDetailResponse) {
                            AlbumDetail albumDetail = albumDetailResponse.getAlbum();
                            List<Song> songList = albumDetail.getSongList();
                            if (mDownloadManager.canDownload(songList.size())) {
                                mDownloadManager.downloadMutipleSongs(songList);
                            } else {
                                mFragment.getMainActivity().showDownloadLimitWarnning();
                            }

                        }

                    };
                    // The task is registered under the fragment's hash code, and the album id is
                    // passed as the argument to doInBackground.
                    ZensaviaAsyncTaskManager.executeAsyncTask(mFragment.hashCode(), task, album.getAlbumId());
                }
            }
        } else {
            mFragment.getMainActivity().showUserExpiredWarnning();
        }
        onMoreButtonClick(compChartCell);

    }

    @Override
    public void onPlaylistButtonClick(CompChartCell compChartCell) {
        Song song = (Song) compChartCell.getTag(R.id.tag_song);
        if (song != null) {
            List<Song> songList = new ArrayList<Song>();

            songList.add(song);

            AddToPlaylistFragment addToPlaylistFragment = AddToPlaylistFragment.newInstance(songList, true);

            mFragment.getMainActivity().popupFragment(addToPlaylistFragment);
        } else {
            Album album = (Album) compChartCell.getTag(R.id.tag_album);
            if (album != null) {
                ZensaviaAsyncTask<String, Void, AlbumDetailResponse> task = new ZensaviaAsyncTask<String, Void, AlbumDetailResponse>(mFragment.getActivity()) {

                    @Override
                    protected AlbumDetailResponse doInBackground(String albumId)
                            throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                        AlbumDetailResponse albumDetailResponse = mFragment.getMainActivity().getZensaviaApplication().getMainApiManager()
                                .getAlbumApiManager().getAlbumDetails(albumId);
                        return albumDetailResponse;
                    }

                    @Override
                    protected void doOnSuccess(AlbumDetailResponse albumDetailResponse) {
                        AlbumDetail albumDetail = albumDetailResponse.getAlbum();
                        AddToPlaylistFragment addToPlaylistFragment = AddToPlaylistFragment.newInstance(albumDetail.getSongList(), true);
                        mFragment.getMainActivity().popupFragment(addToPlaylistFragment);
                    }
                };

                ZensaviaAsyncTaskManager.executeAsyncTask(mFragment.hashCode(), task, album.getAlbumId());
            }
        }
        onMoreButtonClick(compChartCell);
    }

    @Override
    public void onAlbumButtonClick(CompChartCell compChartCell) {
        Song song = (Song) compChartCell.getTag(R.id.tag_song);
        if(song.getAlbums().size() > 0){
            AlbumDetailFragment albumDetailFragment = AlbumDetailFragment.newInstance(song.getAlbums().get(0));
            mFragment.getNavigationFragment().pushFragment(albumDetailFragment);
        } else {
            ItemUtils.createDialog(mFragment.getActivity(), "no albums").show();
        }
        onMoreButtonClick(compChartCell);
    }

    @Override
    public void onArtistButtonClick(CompChartCell compChartCell) {
        Song song = (Song) compChartCell.getTag(R.id.tag_song);
        if (song != null) {

            if(song.getArtists().size() > 0){
                if(song.getArtists().size() > 1) {
                    ReleatedArtistsFragment releatedArtistsFragment = ReleatedArtistsFragment.newInstance(song.getArtists(), false);
                    mFragment.getNavigationFragment().pushFragment(releatedArtistsFragment);
                } else {
                    ArtistMainFragment artistMainFragment = ArtistMainFragment.newInstance(song.getArtists().get(0).getArtistId());
                    mFragment.getNavigationFragment().pushFragment(artistMainFragment);
                }

            } else {
                ItemUtils.createDialog(mFragment.getActivity(), "no artists").show();
            }
        } else {
            Album album = (Album) compChartCell.getTag(R.id.tag_album);
            if (album != null) {
                // An album with one artist goes straight to that artist's page, using the first
                // entry; one without artists opens nothing.
                if(album.getArtists().size() > 1) {
                    ReleatedArtistsFragment releatedArtistsFragment = ReleatedArtistsFragment.newInstance(album.getArtists(), false);
                    mFragment.getNavigationFragment().pushFragment(releatedArtistsFragment);
                } else if (album.getArtists().size() > 0) {
                    ArtistMainFragment artistMainFragment = ArtistMainFragment.newInstance(album.getArtists().get(0).getArtistId());
                    mFragment.getNavigationFragment().pushFragment(artistMainFragment);
                }
            }
        }
        onMoreButtonClick(compChartCell);
    }

    /**
     * Toggles the song's favourite state in the background. On success the list is redrawn, and
     * the banner reads the new state back from the manager, so it reports the state after the
     * toggle. Every exception shows the offline banner, and doOnException returns true.
     */
    private void addOrRemoveFavouriteSong(final Song song) {
        ZensaviaAsyncTask<Void, Void, Void> task = new ZensaviaAsyncTask<Void, Void, Void>(mFragment.getActivity()) {

            @Override
            protected Void doInBackground(Void args) throws ConnectionException, InvalidNetworkException,
                    ResponseErrorException {
                mFavouriteManager.addOrRemoveFavouriteSong(song);
                return null;
            }

            @Override
            protected void doOnSuccess(Void result) {

                reflashListView();

                showSongFavouriteResponseBanner(song.getSongId());

            }

            @Override
            protected boolean doOnException(Exception exception) {

                mFragment.getMainActivity().showResponseBanner(
                        mFragment.getString(R.string.internet_connection_appears_to_be_offline));
                return true;
            }
        };

        ZensaviaAsyncTaskManager.executeAsyncTask(mFragment.hashCode(), task);
    }

    /**
     * Album counterpart of addOrRemoveFavouriteSong, with the same refresh, banner and exception
     * handling.
     */
    private void addOrRemoveFavouriteAlbum(final Album album) {
        ZensaviaAsyncTask<Void, Void, Void> task = new ZensaviaAsyncTask<Void, Void, Void>(mFragment.getActivity()) {

            @Override
            protected Void doInBackground(Void args) throws ConnectionException, InvalidNetworkException,
                    ResponseErrorException {
                mFavouriteManager.addOrRemoveFavouriteAlbum(album);
                return null;
            }

            @Override
            protected boolean doOnException(Exception exception) {
                mFragment.getMainActivity().showResponseBanner(
                        mFragment.getString(R.string.internet_connection_appears_to_be_offline));
                return true;
            }

            @Override
            protected void doOnSuccess(Void result) {

                reflashListView();

                showAlbumFavouriteResponseBanner(album.getAlbumId());

            }
        };

        ZensaviaAsyncTaskManager.executeAsyncTask(mFragment.hashCode(), task);
    }

    /**
     * True status after the toggle shows "added", and false shows "removed".
     */
    private void showSongFavouriteResponseBanner(String songId) {

        if (mFavouriteManager.getSongFavouriteStatus(songId)) {
            mFragment.getMainActivity().showResponseBanner(mFragment.getString(R.string.added_to_my_favourite));
        } else {
            mFragment.getMainActivity().showResponseBanner(mFragment.getString(R.string.remove_from_my_favourite));
        }
    }

    private void showAlbumFavouriteResponseBanner(String albumId) {

        if (mFavouriteManager.getAlbumFavouriteStatus(albumId)) {
            mFragment.getMainActivity().showResponseBanner(mFragment.getString(R.string.added_to_my_favourite));
        } else {
            mFragment.getMainActivity().showResponseBanner(mFragment.getString(R.string.remove_from_my_favourite));
        }
    }

    /**
     * Position recorded as expanded, or -1 when none is.
     */
    public int getChartCellExpedPosition() {
        return chartCellExpedPosition;
    }

    /**
     * Replaces the cell held as expanded without changing the position or running an animation.
     */
    public void setChartCellExpedCell(CompChartCell chartCellExpedCell) {
        this.chartCellExpedCell = chartCellExpedCell;
    }

    /**
     * Redraws the list through its module adapter. A ListView with header or footer views wraps
     * the adapter in a HeaderViewListAdapter, so it is unwrapped first. Any other adapter type is
     * left without a refresh.
     */
    private void reflashListView() {

        if (mListView.getAdapter() != null) {

            ZensaviaModuleAdapter zensaviaModuleAdapter = null;

            if (mListView.getAdapter() instanceof ZensaviaModuleAdapter) {

                zensaviaModuleAdapter = (ZensaviaModuleAdapter) mListView.getAdapter();

            } else if (mListView.getAdapter() instanceof HeaderViewListAdapter) {

                HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) mListView.getAdapter();
                if (headerViewListAdapter.getWrappedAdapter() instanceof ZensaviaModuleAdapter) {
                    zensaviaModuleAdapter = (ZensaviaModuleAdapter) headerViewListAdapter.getWrappedAdapter();
                }
            }

            if (zensaviaModuleAdapter != null) {
                zensaviaModuleAdapter.notifyDataSetChanged();
            }
        }
    }
}
