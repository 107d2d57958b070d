/*
 * Drives the full-screen player page for the song the player controller is playing: cover, title,
 * artists, plain or timed lyrics, a seek bar with elapsed and remaining time, playback buttons, a
 * favourite toggle and two floating menus (more actions, and audio quality). onCreateView injects
 * the views and wires listeners, and song data arrives through getSongDetail, which reads the
 * local song database first and falls back to an async API call before setupSongDetailMessage
 * fills the page and rebuilds both menus. Detail loads are triggered by onAnimationEnd, by the
 * change-song broadcast and by onResume when the playing id no longer matches the shown detail.
 * The controller posts UPDATE_PLAY_TIME messages to handler, which is attached in initListener and
 * onResume and detached in onPause, and each tick refreshes the times, the seek bar and the
 * highlighted lyric line. mCurrentSongDetail, mCurrentSongTotalTime, the timestamp lists and
 * isTouchSeekbar are the state shared between those paths.
 */
package com.zensavia.music.fragment.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.zensavia.music.Constants;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.ZensaviaMediaPlayer;
import com.zensavia.music.ZensaviaPlayerController;
import com.zensavia.music.component.LyricView;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.NavigationFragment;
import com.zensavia.music.fragment.ZensaviaFragment;
import com.zensavia.music.fragment.ZensaviaWebViewFragment;
import com.zensavia.music.fragment.playList.AddToPlaylistFragment;
import com.zensavia.music.manager.download.DownloadManager;
import com.zensavia.music.manager.song.SongDbManager;
import com.zensavia.music.pojo.Album;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.SongDetail;
import com.zensavia.music.pojo.TimestampLyric;
import com.zensavia.music.pojo.api.SongDetailResponse;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.utils.StringUtils;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Playback position and duration are read straight from the static fields of ZensaviaMediaPlayer,
 * while commands such as pause, seek and quality changes go through mPlayerController.
 */
public class PlayerFragment extends ZensaviaFragment {


    /**
     * Measured in dp, and converted to pixels in initView by multiplying with dp. At a density of
     * 3 pixels per dp this gives menuIconWidth = 120 px.
     */
    private static final int MENU_ICON_WIDTH = 40;
    protected ZensaviaPlayerController mPlayerController;
    protected int screenWidth;
    protected SongDbManager songDbManager;
    /**
     * Null until a detail is found, and set back to null when a lookup finds nothing. Both menus,
     * the share, download and report actions, and the favourite task read it.
     */
    private SongDetail mCurrentSongDetail;
    protected FloatingActionMenu mActionMenu;
    protected FloatingActionMenu.Builder mActionMenuBuilder;
    protected FloatingActionMenu mQualityActionMenu;
    protected FloatingActionMenu.Builder mQualityActionMenuBuilder;
    protected LinearLayout.LayoutParams mSpaceLayoutparams;
    protected ViewGroup.LayoutParams mMenuIconlayoutParams;
    protected int menuIconWidth;

    protected ImageView mAddToPlaylistBtn;
    protected ImageView mShareBtn;
    protected ImageView mDownloadBtn;
    protected ImageView mHighQualityBtn;
    protected ImageView mExtraQualityBtn;
    protected ImageView mStandardQualityBtn;
    private DownloadManager mDownloadManager;
    /**
     * In whole seconds, never milliseconds. It is the seek bar maximum and the base of the
     * remaining-time label, and it is capped at 30 for an expired user on a song that is not free.
     */
    private int mCurrentSongTotalTime;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch. While it is set, the time
     * handler leaves the seek bar progress alone so that a drag is not overwritten by playback
     * ticks.
     */
    protected boolean isTouchSeekbar;
    /**
     * Its fields stay null until ViewUtils.inject runs in onCreateView, so nothing may touch them
     * before that.
     */
    protected ViewHolder mViewHolder = new ViewHolder();
    /**
     * Mirrors the play button icon. A click on the play button sends the opposite of this value to
     * the controller.
     */
    protected boolean mIsPlaying = true;
    /**
     * initView sets this to true, so the page opens showing lyrics rather than the bare cover.
     */
    protected boolean mIsLyricsMode = false;
    protected boolean mIsFavourite = false;

    protected boolean mIsEqAvailable = true;
    protected boolean mIsLeftHandMode = false;
    /**
     * The three quality flags are rewritten together by each quality menu click, which leaves
     * exactly one of them true. mIsHaveHighQuality is seeded from the controller in initView.
     */
    protected boolean mIsHaveStandardQuality = true;
    protected boolean mIsHaveExtraQuality = false;
    protected boolean mIsHaveHighQuality = false;
    protected ImageView mQualityBtn;
    protected ImageView mMoreBtn;
    protected boolean mIsDownloaded = false;
    /**
     * Pixels for one dp. Every dp size in this class, such as the 120 dp menu radius, is
     * multiplied by it.
     */
    protected int dp;
    /**
     * Filled by setupTimestampLyrics. lyricsText and timestampList are parallel lists: entry i of
     * each comes from the same TimestampLyric, so an index from getLyricIndex addresses the line
     * text and its start time alike.
     */
    protected List<TimestampLyric> timestampLyrics = new ArrayList<>();
    protected List<String> lyricsText = new ArrayList<>();
    protected List<Float> timestampList = new ArrayList<>();
    protected boolean isTimestampLyricMode = false;
    protected boolean qualityBtnClicked = false;
    protected boolean moreBtnClicked = false;


    /**
     * Returns the index of the lyric line now being sung, or -1 when there is none. The result is
     * -1 when there is no player, when not in timestamp mode, when the position is past
     * ZensaviaMediaPlayer.duration, or when it is not yet past the first start time. Example: start
     * times [0.0, 12.5, 30.0] at 15 s give 1, at 30.0 s still give 1, and at 0 s give -1.
     */
    private int getLyricIndex() {
        int selectedIndex = -1;
        if (ZensaviaMediaPlayer.mediaPlayer != null && isTimestampLyricMode) {
            // Dividing by a float keeps the fraction of a second, so 15250 ms becomes 15.25 s
            // rather than 15.
            float currentSec = ZensaviaMediaPlayer.mediaPlayer.getCurrentPosition() / 1000f;
            if (currentSec > ZensaviaMediaPlayer.duration) {//加载中,将要切歌
                selectedIndex = -1;
            } else {
                // Scans from the last line backwards and stops at the first start time already
                // passed. With start times in ascending order, that match is the latest line that
                // has begun.
                for (int i = timestampList.size() - 1; i >= 0; i--) {
                    if (currentSec > timestampList.get(i)) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
        }

        return selectedIndex;
    }

    /**
     * Moves the lyric view's current-line marker to the line for the present position. The time
     * handler calls it on each tick unless the seek bar is being dragged.
     */
    private void updateTimestampLyric() {
        int selectedIndex = getLyricIndex();
        mViewHolder.lyricView.setCurrentLyricIndex(selectedIndex);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to container; the fragment machinery adds the returned view
        // itself.
        View v = inflater.inflate(R.layout.page_player, null);
        // Must run before init, initView and initListener, since all three reach into the injected
        // view fields.
        ViewUtils.inject(mViewHolder, v);
        // The order matters: initView creates mPlayerController, mMoreBtn and mQualityBtn, and
        // initListener dereferences all three, so swapping the calls would throw a
        // NullPointerException.
        init();
        initView();
        initListener();
        return v;
    }


    private void init() {
        mDownloadManager = getZensaviaApplication().getDownloadManager();
        songDbManager = getZensaviaApplication().getMainDbManager()
                .getSongDbManager();
    }

    /**
     * Loads the playing song's detail once the fragment's animation has ended. When the controller
     * has no playing song, nothing is loaded and the page stays as initView built it.
     */
    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        mCurrentSong = mPlayerController.getPlayingSong();
        if (mCurrentSong != null) {
            getSongDetail(mCurrentSong.getSongId());
        }
    }

    protected void initView() {

        // dip2px of 1 gives the pixel size of one dp, which every later dp measure scales by.
        dp = DeviceUtils.dip2px(getActivity(), 1);
        mPlayerController = getZensaviaApplication().getPlayerController();
        // Seeds the high-quality flag from the controller, so the quality menu starts with that
        // choice.
        mIsHaveHighQuality = mPlayerController.isTempHQ();
        menuIconWidth = MENU_ICON_WIDTH * dp;
        mMenuIconlayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        screenWidth = DeviceUtils.getScreenWidth(getActivity());
        int spaceWidth = (screenWidth - (menuIconWidth * 2)) / 3;
        // Makes the cover and its overlay square and as wide as the screen; a 1080 px wide screen
        // gives 1080 x 1080.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        mViewHolder.mTrackCover.setLayoutParams(layoutParams);
        mViewHolder.mOverlay.setLayoutParams(layoutParams);
        // This one params object is shared by the favourite, more, quality and menu icon views, so
        // changing it changes all of them.
        mViewHolder.mFavouriteBtn.setLayoutParams(mMenuIconlayoutParams);
        mMoreBtn = new ImageView(getActivity());
        mMoreBtn.setLayoutParams(mMenuIconlayoutParams);
        mMoreBtn.setImageResource(R.mipmap.player_btn_more_off);
        mQualityBtn = new ImageView(getActivity());
        mQualityBtn.setLayoutParams(mMenuIconlayoutParams);
        mQualityBtn.setImageResource(R.mipmap.player_btn_mq_off);
        mIsLeftHandMode = getZensaviaApplication().getZensaviaUser().isHandednessLeft();
        // In left-hand mode the more button goes first and the quality button last; otherwise the
        // reverse. Index 0 inserts at the front, and addView without an index appends to the end.
        if (mIsLeftHandMode) {
            mViewHolder.mOperationBar.addView(mMoreBtn, 0);
            mViewHolder.mOperationBar.addView(mQualityBtn);
        } else {
            mViewHolder.mOperationBar.addView(mQualityBtn, 0);
            mViewHolder.mOperationBar.addView(mMoreBtn);
        }

        // Selected state is what lets a TextView run a marquee, if its layout asks for one.
        mViewHolder.mTrackTitle.setSelected(true);
        mViewHolder.mArtistNAlbum.setSelected(true);
        // Opens the page in lyrics mode using the same steps as the lyrics branch of
        // mOnClickListener. Timestamp mode is not set yet at this point, so the index is -1 here.
        mViewHolder.mTopLayout.setBackgroundColor(Color.parseColor("#8f000000"));
        mViewHolder.mLyricsListLayout.setVisibility(View.VISIBLE);
        mViewHolder.mLyricsBtn.setText(R.string.player_cover);
        mIsLyricsMode = true;
        int selectedIndex = getLyricIndex();
        mViewHolder.lyricView.setSelectedIndex(selectedIndex);
        mViewHolder.lyricView.scrollToIndex(selectedIndex);
    }


    /**
     * Sizes mInsideMoreBtnLayout to the given button and sets its margins from the button's
     * laid-out edges, so it only works after layout, which is why it is called from the menus'
     * open callbacks. For the button at the end of the bar, the right margin becomes its distance
     * from the parent's right edge: with a 1080 px parent and a right edge at 1040, the margin is
     * 40. For the button at the start, getRight() is used as it stands. The bottom margin is kept.
     */
    protected void setInsideMoreBtnPosition(ImageView btn) {

        int right = btn.getRight();
        int left = btn.getLeft();
        int width = btn.getWidth();
        int height = btn.getHeight();
        int offsetWidth = ((View) btn.getParent()).getWidth();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewHolder.mInsideMoreBtnLayout.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        if (btn == mQualityBtn) {
            if (mIsLeftHandMode) {
                right = offsetWidth - right;
            }
        } else if (btn == mMoreBtn) {
            if (!mIsLeftHandMode) {
                right = offsetWidth - right;
            }
        }
        layoutParams.setMargins(left, 0, right, layoutParams.bottomMargin);
        mViewHolder.mInsideMoreBtnLayout.setLayoutParams(layoutParams);
    }

    /**
     * Stores the flag, but the icon follows the controller's current quality and not isSelected.
     * For example, passing false still shows the highlighted icon when the current quality is sd.
     * The same holds for the extra and high quality setters below.
     */
    protected void setStandardQualityState(boolean isSelected) {
        mIsHaveStandardQuality = isSelected;
        if (getZensaviaApplication().getPlayerController().getCurrentQuality().equals(Constants.MediaQuality.sd)) {
            mStandardQualityBtn.setImageResource(R.mipmap.player_mq_btn_sq);
        } else {
            mStandardQualityBtn.setImageResource(R.mipmap.player_mq_btn_sq_white);
        }
    }

    protected void setExtraQualityState(boolean isSelected) {
        mIsHaveExtraQuality = isSelected;
        if (getZensaviaApplication().getPlayerController().getCurrentQuality().equals(Constants.MediaQuality.xq)) {
            mExtraQualityBtn.setImageResource(R.mipmap.player_mq_btn_xq);
        } else {
            mExtraQualityBtn.setImageResource(R.mipmap.player_mq_btn_xq_white);
        }
    }

    protected void setHighQualityState(boolean isSelected) {
        mIsHaveHighQuality = isSelected;
        if (getZensaviaApplication().getPlayerController().getCurrentQuality().equals(Constants.MediaQuality.hq)) {
            mHighQualityBtn.setImageResource(R.mipmap.player_more_btn_hq_on);
        } else {
            mHighQualityBtn.setImageResource(R.mipmap.player_more_btn_hq_white);
        }
    }

    /**
     * Builds the more-actions menu only for a user who is not offline; otherwise mActionMenu keeps
     * whatever it held. mCurrentSongDetail must be non-null. This runs again for each song detail,
     * so a fresh builder and menu replace the previous ones.
     */
    protected void initMorBtnMenu() {
        if (!getZensaviaApplication().getZensaviaUser().isOffline()) {
            mActionMenuBuilder = new FloatingActionMenu.Builder(getActivity());

            mAddToPlaylistBtn = new ImageView(getActivity());
            mAddToPlaylistBtn.setLayoutParams(mMenuIconlayoutParams);
            mAddToPlaylistBtn.setImageResource(R.mipmap.player_more_btn_add_to_playlist_white);
            mActionMenuBuilder.addSubActionView(mAddToPlaylistBtn);

            // Share is offered only when the song has a non-empty sharing link.
            if (!StringUtils.isEmpty(mCurrentSongDetail.getSharingLink())) {
                mShareBtn = new ImageView(getActivity());
                mShareBtn.setLayoutParams(mMenuIconlayoutParams);
                mShareBtn.setImageResource(R.mipmap.player_more_btn_share_blue);
                mShareBtn.setOnClickListener(mOnActionMenuBtnClickListener);
                mActionMenuBuilder.addSubActionView(mShareBtn);
            }

            mDownloadBtn = new ImageView(getActivity());
            mDownloadBtn.setLayoutParams(mMenuIconlayoutParams);
            // Draws the download icon from the cached mIsDownloaded. The menu's open callback
            // refreshes that flag from the download manager.
            setDownloadBtnState(mIsDownloaded);
            mActionMenuBuilder.addSubActionView(mDownloadBtn);

            // Attaches the menu to mMoreBtn with a radius of 120 dp converted to pixels.
            mActionMenuBuilder.attachTo(mMoreBtn).setRadius(dp * 120);
            mAddToPlaylistBtn.setOnClickListener(mOnActionMenuBtnClickListener);
            mDownloadBtn.setOnClickListener(mOnActionMenuBtnClickListener);
            // The 0 to -90 degree arc is set for whichever button sits at the start of the bar:
            // here the more button in left-hand mode, and in initQualityBtnMenu the quality button
            // in right-hand mode. The other button keeps the library's default angles.
            if (mIsLeftHandMode) {
                mActionMenuBuilder.setStartAngle(0);
                mActionMenuBuilder.setEndAngle(-90);
            }

            // The state listener drives the overlay fade and the inside button whenever this menu
            // opens or closes.
            mActionMenu = mActionMenuBuilder.build();
            mActionMenu.setStateChangeListener(menuStateChangeListener);
        }
    }

    /**
     * Builds the quality menu only for a user who is not offline. Standard quality is always
     * offered. High and extra quality each need their availability flag set and a non-empty URL
     * for that quality.
     */
    protected void initQualityBtnMenu() {
        if (!getZensaviaApplication().getZensaviaUser().isOffline()) {
            mQualityActionMenuBuilder = new FloatingActionMenu.Builder(getActivity());

            mStandardQualityBtn = new ImageView(getActivity());
            mStandardQualityBtn.setLayoutParams(mMenuIconlayoutParams);
            setStandardQualityState(mIsHaveStandardQuality);
            mStandardQualityBtn.setOnClickListener(mOnQualityActionMenuBtnClickListener);
            mQualityActionMenuBuilder.addSubActionView(mStandardQualityBtn);

            if (mCurrentSongDetail.getHQAvailable()
                    && StringUtils.isNotEmpty(mCurrentSongDetail.getSongHQUrl())
                    && !getZensaviaApplication().getZensaviaUser().isOffline()) {
                mHighQualityBtn = new ImageView(getActivity());
                mHighQualityBtn.setLayoutParams(mMenuIconlayoutParams);
                setHighQualityState(mIsHaveHighQuality);
                mHighQualityBtn.setOnClickListener(mOnQualityActionMenuBtnClickListener);
                mQualityActionMenuBuilder.addSubActionView(mHighQualityBtn);
            }

            if (mCurrentSongDetail.getXQAvailable()
                    && StringUtils.isNotEmpty(mCurrentSongDetail.getSongXQUrl())
                    && !getZensaviaApplication().getZensaviaUser().isOffline()) {
                mExtraQualityBtn = new ImageView(getActivity());
                mExtraQualityBtn.setLayoutParams(mMenuIconlayoutParams);
                setExtraQualityState(mIsHaveExtraQuality);
                mExtraQualityBtn.setOnClickListener(mOnQualityActionMenuBtnClickListener);
                mQualityActionMenuBuilder.addSubActionView(mExtraQualityBtn);
            }
            // The radius is 120 dp in pixels, the same as the more menu.
            mQualityActionMenuBuilder.attachTo(mQualityBtn).setRadius(dp * 120);
            if (!mIsLeftHandMode) {
                mQualityActionMenuBuilder.setStartAngle(0);
                mQualityActionMenuBuilder.setEndAngle(-90);
            }
            mQualityActionMenu = mQualityActionMenuBuilder.build();
            mQualityActionMenu.setStateChangeListener(qualityMenuStateChangeListener);
        }
    }

    /**
     * Handing handler to the controller is what starts the UPDATE_PLAY_TIME ticks reaching this
     * page. onPause clears it and onResume sets it again.
     */
    protected void initListener() {
        mPlayerController.setOsHandler(handler);
        //listener
        mViewHolder.mCloseBtn.setOnClickListener(mOnClickListener);
        mViewHolder.mLyricsBtn.setOnClickListener(mOnClickListener);
        mViewHolder.mTrackInfoBtn.setOnClickListener(mOnClickListener);
        mViewHolder.mPlayQueueBtn.setOnClickListener(mOnClickListener);
        mViewHolder.mPlayBtn.setOnClickListener(mOnPlayerControlBtnClickListener);
        mViewHolder.mNextBtn.setOnClickListener(mOnPlayerControlBtnClickListener);
        mViewHolder.mPreviousBtn.setOnClickListener(mOnPlayerControlBtnClickListener);
        mViewHolder.mFavouriteBtn.setOnClickListener(mOnClickListener);
        // The inside button is routed to the action-menu listener, whose fall-through branch
        // closes both menus.
        mViewHolder.mInsideMoreBtn.setOnClickListener(mOnActionMenuBtnClickListener);
        mViewHolder.mSongSeekBar.setOnSeekBarChangeListener(mOnSongSeekBarValueChangeListener);
        mMoreBtn.setOnClickListener(mOnClickListener);
        mQualityBtn.setOnClickListener(mOnClickListener);
        mViewHolder.mReportButton.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onResume() {
        // The receiver is registered here and unregistered in onPause. The two calls must stay
        // paired, since unregistering a receiver that is not registered throws.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zensavia.musice.changesong");
        intentFilter.addAction("PLAY_STATUS_CHANGE");
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
        // On return, syncs the play icon without sending any command. The detail is reloaded only
        // if a detail was already shown and the player has moved to a different song in the
        // meantime.
        if (mPlayerController != null) {
            mPlayerController.setOsHandler(handler);
            setPlayingState(mPlayerController.isPlaying(), true);
            if (mCurrentSongDetail != null && !mCurrentSongDetail.getSongId().equals(mPlayerController.getPlayingId())) {
                mCurrentSong = mPlayerController.getPlayingSong();
                if (mCurrentSong != null) {
                    getSongDetail(mCurrentSong.getSongId());
                }
            }
        }
        // With no playing song there is nothing to show, so the popup is dismissed.
        String mPlayingSongId = mPlayerController.getPlayingId();
        if (mPlayingSongId == null) {
            getMainActivity().dismisPopupFragment();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Detaches the receiver and the time handler so that no UI updates reach the page while it
        // is paused.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        mPlayerController.setOsHandler(null);
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in two cases. While the controller is loading, the play state is
        // flipped (sending the command) and the loading indicator is hidden. Otherwise, if
        // mActionMenu is open, it is closed with animation. In any other case the key goes to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPlayerController != null && mPlayerController.isLoading()) {
                setPlayingState(!mIsPlaying, false);
                mPlayerController.hideLoading();
                return true;
            } else if (mActionMenu != null && mActionMenu.isOpen()) {
                mActionMenu.close(true);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When isJustSetupLayout is true, only the icon and mIsPlaying change. When it is false,
     * rePlaySong or pauseSong is also sent. The whole call does nothing while no MainActivity is
     * attached, and mIsPlaying is then left unchanged.
     */
    private void setPlayingState(boolean isPlaying, boolean isJustSetupLayout) {
        if (getMainActivity() != null) {
            mIsPlaying = isPlaying;
            if (isPlaying) {
                mViewHolder.mPlayBtn.setImageResource(R.mipmap.player_btn_pause);
                if (!isJustSetupLayout) {
                    getZensaviaApplication().getPlayerController().rePlaySong();
                }
            } else {
                mViewHolder.mPlayBtn.setImageResource(R.mipmap.player_btn_play);
                if (!isJustSetupLayout) {
                    getZensaviaApplication().getPlayerController().pauseSong();
                }
            }
        }
    }

    /**
     * A downloaded song gets a disabled button so that it cannot be queued again. mDownloadBtn
     * must already exist, so this is only called while building or using the more menu.
     */
    private void setDownloadBtnState(boolean isDownloaded) {
        if (isDownloaded) {
            mDownloadBtn.setImageResource(R.mipmap.player_more_btn_download_blue_copy);
            mDownloadBtn.setEnabled(false);
        } else {
            mDownloadBtn.setImageResource(R.mipmap.player_more_btn_download_white);
            mDownloadBtn.setEnabled(true);
        }
        mIsDownloaded = isDownloaded;
    }

    /**
     * Fills the page for one song, or blanks it when songDetail is null. Any open menu is
     * closed first, because both menus are rebuilt at the end for the new song.
     */
    protected void setupSongDetailMessage(SongDetail songDetail) {
        // Logs with an empty tag.
        Log.i("", "setupSongDetailMessage >>> " + songDetail);
        Log.i("", "song obj >>> " + mCurrentSong);
        closeActionMenu(false);
        closeQualityActionMenu(false);
        mCurrentSongDetail = songDetail;
        if (songDetail == null) {
            setupDefaultLayout();
        } else {
            mMoreBtn.setEnabled(true);
            // Total length in seconds comes from the player's duration in milliseconds: 215000 ms
            // gives 215. It is 0 when no player exists.
            int seekBarTime = 0;
            if (ZensaviaMediaPlayer.mediaPlayer != null) {
                seekBarTime = ZensaviaMediaPlayer.duration / 1000;
            }

            ZensaviaApplication zensaviaApplication = getZensaviaApplication();
            // An expired user on a song that is not free gets a 30 second seek range, whatever the
            // real duration.
            if (zensaviaApplication.getZensaviaUser().isExpired() && !songDetail.getIsFree()) {
                mCurrentSongTotalTime = 30;
            } else {
                mCurrentSongTotalTime = seekBarTime;
            }

            mViewHolder.mSongSeekBar.setMax(mCurrentSongTotalTime);

            // The placeholder image is shown while loading, for an empty URI and on failure, and
            // the cover is cached in memory and on disk.
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisc(true)
                    .showImageForEmptyUri(R.mipmap.general_placeholder_img_thumbnail_large)
                    .showImageOnFail(R.mipmap.general_placeholder_img_thumbnail_large)
                    .showImageOnLoading(R.mipmap.general_placeholder_img_thumbnail_large).build();
            ImageLoader.getInstance()
                    .displayImage(ZensaviaUtils.getSongImageUrl(songDetail), mViewHolder.mTrackCover, displayImageOptions);
            String lyric = songDetail.getLyric();
            // Before playback ticks arrive, the remaining label shows the full length and the
            // elapsed label shows zero.
            mViewHolder.mMusicTimeNowLeft.setText(StringUtils.dateFormat(mCurrentSongTotalTime));
            mViewHolder.mMusicTimeNow.setText(StringUtils.dateFormat(0L));
            mViewHolder.mLyricesTxt.setText(lyric);
            mViewHolder.mTrackTitle.setText(songDetail.getSongName());
            //设置时间戳歌词
            setupTimestampLyrics();
            //作词家
            if (songDetail.getLyricists().size() > 0) {
                mViewHolder.mlyricistTitleTxt.setVisibility(View.VISIBLE);
                mViewHolder.mGeneralLyricistTxt.setVisibility(View.VISIBLE);
                String lyricist = ZensaviaUtils.getArtistNAlbumDisplayStr(songDetail.getLyricists(), null);
                mViewHolder.mGeneralLyricistTxt.setText(lyricist);
            } else {
                mViewHolder.mlyricistTitleTxt.setVisibility(View.GONE);
                mViewHolder.mGeneralLyricistTxt.setVisibility(View.GONE);
            }
            // Only the first album is shown next to the artists; with no albums, null is passed.
            Album album = null;
            if (songDetail.getAlbums() != null && songDetail.getAlbums().size() > 0) {
                album = songDetail.getAlbums().get(0);
            }
            //歌手和专辑
            String artistNAlbum = ZensaviaUtils.getArtistNAlbumDisplayStr(songDetail.getArtists(), album);
            mViewHolder.mArtistNAlbum.setText(artistNAlbum);
            setPlayingState(mPlayerController.isPlaying(), true);

            // Favourite status comes from the local favourite table, not from the song detail.
            boolean isFav = getZensaviaApplication().getMainDbManager()
                    .getFavouriteDbManager()
                    .getSongFavouriteStatus(mCurrentSongDetail.getSongId());

            setFavouriteState(isFav);
            // Both menus are rebuilt for the new song, which is why the open ones were closed at
            // the start of this method.
            initMorBtnMenu();
            initQualityBtnMenu();
        }
    }

    /**
     * Blanks the texts, times, progress and lyric list, and disables the more button. The cover
     * image, the lyricist labels and the seek bar maximum are left as they were.
     */
    protected void setupDefaultLayout() {
        mMoreBtn.setEnabled(false);
        mViewHolder.mSongSeekBar.setProgress(0);
        mViewHolder.mMusicTimeNowLeft.setText(StringUtils.dateFormat(0L));
        mViewHolder.mMusicTimeNow.setText(StringUtils.dateFormat(0L));
        mViewHolder.mLyricesTxt.setText("");
        mViewHolder.lyricView.setLyricList(null);
        mViewHolder.mTrackTitle.setText("");
        mViewHolder.mArtistNAlbum.setText("");
    }

    /**
     * Looks in the local song database first and fills the page synchronously on a hit. On a miss,
     * mCurrentSongDetail is now null, and a background API call is made only for a present, online
     * user; when offline, the page is not refilled. The async task is registered under this
     * fragment's hash code.
     */
    protected void getSongDetail(final String songId) {
        Log.i("", "  >>> getSongDetail >>> " + songId);
        mCurrentSongDetail = songDbManager.findSongDetailById(songId);
        if (mCurrentSongDetail != null) {
            Log.e("", "get songDbManager > " + mCurrentSongDetail);
            setupSongDetailMessage(mCurrentSongDetail);
        } else {
            if (getZensaviaApplication().getZensaviaUser() != null) {
                if (!getZensaviaApplication().getZensaviaUser().isOffline()) {
                    ZensaviaAsyncTask<Void, Void, SongDetailResponse> getSongDetailAsyncTask = new ZensaviaAsyncTask<Void, Void, SongDetailResponse>(getActivity()) {

                        @Override
                        protected SongDetailResponse doInBackground(Void params) throws ConnectionException,
                                InvalidNetworkException,
                                ResponseErrorException {
                            return getZensaviaApplication().getMainApiManager()
                                    .getSongApiManager()
                                    .getSongDetail(songId);
                        }

                        @Override
                        protected void doOnSuccess(SongDetailResponse result) {
                            // Applies the response only if it still matches mCurrentSong, so that
                            // a late reply for a song the player has already left does not
                            // overwrite the page.
                            if (result.getSongDetail().getSongId().equals(mCurrentSong.getSongId())) {
                                mCurrentSongDetail = result.getSongDetail();
                                Log.e("", "get song detail Api > " + result.toString());
                                setupSongDetailMessage(mCurrentSongDetail);
                            }

                        }
                    };
                    ZensaviaAsyncTaskManager.executeAsyncTask(this.hashCode(), getSongDetailAsyncTask);
                }
            }
        }
    }

    /**
     * Toggles the favourite in the background. On success, the status is read back from the local
     * favourite table rather than assumed, then the icon and a banner are set from it. Any
     * exception shows the offline banner.
     */
    protected void callSetFavouriteApi() {
        ZensaviaAsyncTask<Void, Void, Void> addOrRemoveFavouriteTask = new ZensaviaAsyncTask<Void, Void, Void>(getActivity(), false) {

            @Override
            protected Void doInBackground(Void params) throws ConnectionException, InvalidNetworkException,
                    ResponseErrorException {
                getZensaviaApplication().getFavouriteManager().addOrRemoveFavouriteSong(mCurrentSongDetail);
                return null;
            }

            @Override
            protected void doOnSuccess(Void result) {
                boolean isFavourite = getZensaviaApplication().getMainDbManager()
                        .getFavouriteDbManager()
                        .getSongFavouriteStatus(mCurrentSongDetail.getSongId());
                setFavouriteState(isFavourite);

                if (isFavourite) {
                    getMainActivity().showResponseBanner(getString(R.string.added_to_my_favourite), true);
                } else {
                    getMainActivity().showResponseBanner(getString(R.string.remove_from_my_favourite), true);
                }
            }

            @Override
            protected boolean doOnException(Exception ex) {
                getMainActivity().showResponseBanner(getString(R.string.internet_connection_appears_to_be_offline),
                        true);
                return true;
            }
        };
        ZensaviaAsyncTaskManager.executeAsyncTask(this.hashCode(), addOrRemoveFavouriteTask);
    }

    /**
     * Does nothing when the menu was never built or is already closed. moreBtnClicked is reset
     * only when a close actually happens.
     */
    protected void closeActionMenu(boolean isAnimation) {
        if (mActionMenu != null && mActionMenu.isOpen()) {
            moreBtnClicked = false;
            mActionMenu.close(isAnimation);
        }
    }

    /**
     * Same rule as closeActionMenu, applied to the quality menu and qualityBtnClicked.
     */
    protected void closeQualityActionMenu(boolean isAnimation) {
        if (mQualityActionMenu != null && mQualityActionMenu.isOpen()) {
            qualityBtnClicked = false;
            mQualityActionMenu.close(isAnimation);
        }
    }

    /**
     * mCurrentSongDetail must be non-null. When timed lyrics exist, both parallel lists are
     * rebuilt from scratch and the timed lyric view replaces the plain scroll view; otherwise the
     * plain view is shown.
     */
    public void setupTimestampLyrics() {
        timestampLyrics = mCurrentSongDetail.getTimestampLyrics();
        if (timestampLyrics != null && timestampLyrics.size() > 0) {
            isTimestampLyricMode = true;
            lyricsText = new ArrayList<>();
            timestampList = new ArrayList<>();
            for (TimestampLyric timestampLyric : timestampLyrics) {
                lyricsText.add(timestampLyric.getLyrics());
                timestampList.add(timestampLyric.getStartTime());
            }
            mViewHolder.lyricView.setLyricList(lyricsText);
            mViewHolder.lyricView.setVisibility(View.VISIBLE);
            mViewHolder.mLyricsScrollView.setVisibility(View.GONE);
            // move the title and report button from the plain scroll view into the timestamp lyric list
            if (mViewHolder.mLyricTitleLayout.getParent() == mViewHolder.mLyricsScrollContentLayout) {
                mViewHolder.mLyricsScrollContentLayout.removeView(mViewHolder.mLyricTitleLayout);
            }
            mViewHolder.lyricView.adddHeaderView(mViewHolder.mLyricTitleLayout);
            if (mViewHolder.mReportButton.getParent() == mViewHolder.mLyricsScrollContentLayout) {
                mViewHolder.mLyricsScrollContentLayout.removeView(mViewHolder.mReportButton);
            }
            mViewHolder.lyricView.addFooterView(mViewHolder.mReportButton);
        } else {
            mViewHolder.lyricView.setVisibility(View.GONE);
            mViewHolder.mLyricsScrollView.setVisibility(View.VISIBLE);
            // move the title and report button back into the plain scroll view
            if (mViewHolder.mLyricTitleLayout.getParent() == mViewHolder.lyricView.getHeaderBlank()) {
                mViewHolder.lyricView.removeAllHeaderViews();
            }
            // The title goes back to index 0 so it sits above the lyrics, and the report button
            // goes back at the end, after the last child.
            if (mViewHolder.mLyricTitleLayout.getParent() != mViewHolder.mLyricsScrollContentLayout) {
                mViewHolder.mLyricsScrollContentLayout.addView(mViewHolder.mLyricTitleLayout, 0);
            }
            if (mViewHolder.mReportButton.getParent() == mViewHolder.lyricView.getFooterBlank()) {
                mViewHolder.lyricView.removeAllFooterViews();
            }
            if (mViewHolder.mReportButton.getParent() != mViewHolder.mLyricsScrollContentLayout) {
                mViewHolder.mLyricsScrollContentLayout.addView(mViewHolder.mReportButton,
                        mViewHolder.mLyricsScrollContentLayout.getChildCount());
            }
        }
    }

    /**
     * Keeps mIsFavourite and the favourite icon in step.
     */
    protected void setFavouriteState(boolean isFavourite) {
        mIsFavourite = isFavourite;
        if (isFavourite) {
            mViewHolder.mFavouriteBtn.setImageResource(R.mipmap.player_btn_favourite_on);
        } else {
            mViewHolder.mFavouriteBtn.setImageResource(R.mipmap.player_btn_favourite_off);
        }
    }

    /**
     * Subtracts the whole seconds elapsed from mCurrentSongTotalTime and formats the result as
     * mm:ss. Example: a total of 215 with a position of 62400 ms gives 215 - 62 = 153 s, which is
     * 02:33. Formatting in UTC stops the device time zone from shifting the value. Only minutes
     * within the hour are shown, so 3700 s prints as 01:40.
     */
    public String getRemainingCountdownTimeString() {
        String time;
        if (ZensaviaMediaPlayer.mediaPlayer != null) {
            SimpleDateFormat format = new SimpleDateFormat("mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            time = format.format(new Date((mCurrentSongTotalTime
                    - (int) (ZensaviaMediaPlayer.mediaPlayer.getCurrentPosition() / 1000f)) * 1000L));
        } else {
            time = "00:00";
        }
        return time;
    }

    /**
     * Truncates the position to whole seconds before formatting: 62400 ms gives 62 s, which is
     * 01:02.
     */
    public String getCurrentTimeString() {
        String time;
        if (ZensaviaMediaPlayer.mediaPlayer != null) {
            SimpleDateFormat format = new SimpleDateFormat("mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            time = format.format(new Date((int) (ZensaviaMediaPlayer.mediaPlayer.getCurrentPosition() / 1000f) * 1000L));
        } else {
            time = "00:00";
        }
        return time;
    }

    /**
     * The no-argument constructor binds the handler to the looper of the thread that builds this
     * fragment, so its messages run there. Only UPDATE_PLAY_TIME is acted on.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case Constants.UPDATE_PLAY_TIME:
                    int i = 0;
                    if (ZensaviaMediaPlayer.mediaPlayer != null) {
                        // 当前歌曲直播流，并且已经暂停
                        if (mPlayerController.getPlayingSong().isLiveStream()
                                && !mPlayerController.isPlaying()) {
                            String time = "00:00";
                            mViewHolder.mMusicTimeNowLeft.setText(time);
                            mViewHolder.mMusicTimeNow.setText(time);
                            break;
                        }
                        // Position in whole seconds; it stays 0 when there is no player.
                        i = ZensaviaMediaPlayer.mediaPlayer.getCurrentPosition() / 1000;
                        // While playing, the total is recomputed from the player. The 30 second
                        // cap here applies only to a local song, unlike the cap in
                        // setupSongDetailMessage.
                        if (ZensaviaMediaPlayer.mediaPlayer.isPlaying() && mCurrentSongTotalTime != ZensaviaMediaPlayer.mediaPlayer.getDuration()) {
                            ZensaviaApplication zensaviaApplication = getZensaviaApplication();
                            if (mCurrentSongDetail != null && ZensaviaMediaPlayer.isLocalSong
                                    && zensaviaApplication.getZensaviaUser().isExpired()
                                    && !mCurrentSongDetail.getIsFree()) {
                                mCurrentSongTotalTime = 30;
                            } else {
                                mCurrentSongTotalTime = ZensaviaMediaPlayer.mediaPlayer.getDuration() / 1000;
                            }

                            mViewHolder.mSongSeekBar.setMax(mCurrentSongTotalTime);
                        }
                    }
                    String musicTimeNow = getCurrentTimeString();
                    mViewHolder.mMusicTimeNow.setText(musicTimeNow);

                    String remainTime = getRemainingCountdownTimeString();
                    mViewHolder.mMusicTimeNowLeft.setText(remainTime);

                    // When the bar is not being dragged, the progress update is posted to run
                    // after this message, and the lyric highlight moves. While it is being
                    // dragged, the lyric list only scrolls to the current line, leaving the thumb
                    // and highlight alone.
                    if (!isTouchSeekbar) {
                        final int finalI = i;
                        mViewHolder.mSongSeekBar.post(new Runnable() {

                            @Override
                            public void run() {
                                mViewHolder.mSongSeekBar.setProgress(finalI);
                            }
                        });
                        updateTimestampLyric();
                    } else {
                        int selectedIndex = getLyricIndex();
                        mViewHolder.lyricView.scrollToIndex(selectedIndex);
                    }
                    break;
            }
        }
    };


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                final String action = intent.getAction();
                // The local variable shadows the field, so the field has to be assigned
                // explicitly. With no playing song the popup is dismissed; otherwise the new
                // song's detail is loaded.
                if ("com.zensavia.musice.changesong".equals(action)) {
                    Song mCurrentSong = mPlayerController.getPlayingSong();
                    PlayerFragment.this.mCurrentSong = mCurrentSong;
                    Log.i("", "PlayerFragment >>>> setup layout :" + mCurrentSong);
                    if (mCurrentSong == null) {
                        getMainActivity().dismisPopupFragment();
                    } else {
                        getSongDetail(mCurrentSong.getSongId());
                    }

                } else if ("PLAY_STATUS_CHANGE".equals(action)) {
                    // Each broadcast syncs the icon to the controller's state, and no command is
                    // sent.
                    setPlayingState(mPlayerController.isPlaying(), true);
                }
            }
        }
    };
    private Song mCurrentSong;
    /**
     * Progress is in seconds, because the maximum is set in seconds, so it is multiplied by 1000
     * for the controller: 95 becomes 95000 ms. The seek is sent only when the finger lifts.
     */
    protected SeekBar.OnSeekBarChangeListener mOnSongSeekBarValueChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isTouchSeekbar = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isTouchSeekbar = false;
            mPlayerController.seekTo(seekBar.getProgress() * 1000);

        }
    };


    @Override
    public void onDestroyView() {
        // Closes both menus without animation, since their views are about to go away.
        closeActionMenu(false);
        closeQualityActionMenu(false);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles the page's own buttons. The favourite, more, quality and report buttons first check
     * offline state and show the offline alert instead of acting.
     */
    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mViewHolder.mFavouriteBtn) {
                if (getZensaviaApplication().getZensaviaUser().isOffline()) {
                    getMainActivity().popOfflineAlert();
                } else {
                    callSetFavouriteApi();
                }
            } else if (v == mMoreBtn) {
                if (getZensaviaApplication().getZensaviaUser().isOffline()) {
                    getMainActivity().popOfflineAlert();
                } else if (mCurrentSongDetail == null) {

                }

            } else if (v == mQualityBtn) {
                if (getZensaviaApplication().getZensaviaUser().isOffline()) {
                    getMainActivity().popOfflineAlert();
                } else if (mCurrentSongDetail == null) {

                }

            } else if (v == mViewHolder.mCloseBtn) {
                // Closes the more menu without animation before the popup is dismissed.
                closeActionMenu(false);
                getMainActivity().dismisPopupFragment();
            } else if (v == mViewHolder.mLyricsBtn) {
                // Switches between lyrics and cover. The analytics event is sent only when
                // entering lyrics with a detail loaded, and a transparent background is restored
                // on leaving.
                if (!mIsLyricsMode) {

                    if (mCurrentSongDetail != null) {
                        getZensaviaApplication().getAnalyticsTracker()
                                .sendViewTrackLyricsEvent(mCurrentSongDetail.getSongId(),
                                        mCurrentSongDetail.getSongName(),
                                        mCurrentSongDetail.getArtists());
                    }
                    mViewHolder.mTopLayout.setBackgroundColor(Color.parseColor("#8f000000"));
                    mViewHolder.mLyricsListLayout.setVisibility(View.VISIBLE);
                    mViewHolder.mLyricsBtn.setText(R.string.player_cover);
                    mIsLyricsMode = true;
                    int selectedIndex = getLyricIndex();
                    mViewHolder.lyricView.setSelectedIndex(selectedIndex);
                    mViewHolder.lyricView.scrollToIndex(selectedIndex);
                } else {
                    mViewHolder.mTopLayout.setBackgroundColor(0x00000000);
                    mViewHolder.mLyricsListLayout.setVisibility(View.GONE);
                    mViewHolder.mLyricsBtn.setText(R.string.lyrics);
                    mIsLyricsMode = false;
                }


            } else if (v == mViewHolder.mTrackInfoBtn) {

                // Track info and the play queue each open as the root of a new NavigationFragment,
                // shown as a popup.
                TrackInfoFragment trackInfoFragment = TrackInfoFragment.newInstance(mCurrentSongDetail);
                NavigationFragment navigationFragment = new NavigationFragment();
                navigationFragment.setRootFragment(trackInfoFragment);
                getMainActivity().popupFragment(navigationFragment);


            } else if (v == mViewHolder.mPlayQueueBtn) {
                PlayQueueFragment playQueueFragment = new PlayQueueFragment();
                NavigationFragment navigationFragment = new NavigationFragment();
                navigationFragment.setRootFragment(playQueueFragment);
                getMainActivity().popupFragment(navigationFragment);
            } else if (v == mViewHolder.mReportButton) {
                if (getZensaviaApplication().getZensaviaUser().isOffline()) {
                    getMainActivity().popOfflineAlert();
                } else if (mCurrentSongDetail != null) {
                    // Builds the report page address from the song id and the user's token, then
                    // opens it in a web view popup.
                    String url = String.format("https://api.music-service.example/v4/weblink/report/%1$s/lyrics?token=%2$s", mCurrentSongDetail.getSongId(), getZensaviaApplication().getZensaviaUser().getToken());
                    ZensaviaWebViewFragment zensaviaWebViewFragment = ZensaviaWebViewFragment.newInstance("", url);
                    getMainActivity().popupFragment(zensaviaWebViewFragment);
                }
            }
        }
    };

    /**
     * On open, the inside button is placed over the quality button, the overlay layout fades in to
     * 0.9 and the quality button fades out, each over 500 ms, but only when a detail is loaded. On
     * close, the fades run in reverse, and the overlay's end listener sets it to GONE.
     */
    protected FloatingActionMenu.MenuStateChangeListener qualityMenuStateChangeListener = new FloatingActionMenu.MenuStateChangeListener() {

        @Override
        public void onMenuOpened(FloatingActionMenu floatingActionMenu) {
            setInsideMoreBtnPosition(mQualityBtn);
            if (mCurrentSongDetail != null) {
                mViewHolder.mMoreItemBtnLayout.setVisibility(View.VISIBLE);
                // ViewPropertyAnimator keeps one animator per view, with its listener, so the
                // listener is cleared here; otherwise a leftover close listener would hide the
                // layout when this opening fade ends.
                ViewPropertyAnimator.animate(mViewHolder.mMoreItemBtnLayout)
                        .alpha(0.9f).setDuration(500)
                        .setListener(null);
                ViewPropertyAnimator.animate(mQualityBtn)
                        .alpha(0).setDuration(500)
                        .setListener(null);
                ViewPropertyAnimator.animate(mViewHolder.mInsideMoreBtn)
                        .alpha(1f).setDuration(500)
                        .setListener(null);
            }
        }

        @Override
        public void onMenuClosed(FloatingActionMenu floatingActionMenu) {
            ViewPropertyAnimator.animate(mViewHolder.mMoreItemBtnLayout)
                    .alpha(0).setDuration(500)
                    .setListener(mQualityBtnCloseAnimatorListener);
            ViewPropertyAnimator.animate(mQualityBtn)
                    .alpha(1f).setDuration(500)
                    .setListener(null);
            ViewPropertyAnimator.animate(mViewHolder.mInsideMoreBtn)
                    .alpha(0).setDuration(500)
                    .setListener(null);
        }
    };

    /**
     * Same fade scheme as the quality menu, anchored on mMoreBtn. The download icon is refreshed
     * on each open.
     */
    protected FloatingActionMenu.MenuStateChangeListener menuStateChangeListener = new FloatingActionMenu.MenuStateChangeListener() {

        @Override
        public void onMenuOpened(FloatingActionMenu floatingActionMenu) {
            setInsideMoreBtnPosition(mMoreBtn);
            if (mCurrentSongDetail != null) {
                Integer downloadItemStatus = mDownloadManager.getDownItemStatus(mCurrentSongDetail.getSongId());
                // Any recorded status other than failure counts as downloaded. A null status,
                // meaning no download record, and a failed status both leave the button enabled.
                if (downloadItemStatus != null && downloadItemStatus != DownloadManager.downloadStatus.DOWNLOAD_FAILURE.getValue()) {
                    setDownloadBtnState(true);
                } else {
                    setDownloadBtnState(false);
                }

                mViewHolder.mMoreItemBtnLayout.setVisibility(View.VISIBLE);
                ViewPropertyAnimator.animate(mViewHolder.mMoreItemBtnLayout)
                        .alpha(0.9f).setDuration(500)
                        .setListener(null);
                ViewPropertyAnimator.animate(mMoreBtn)
                        .alpha(0).setDuration(500)
                        .setListener(null);
                ViewPropertyAnimator.animate(mViewHolder.mInsideMoreBtn)
                        .alpha(1f).setDuration(500)
                        .setListener(null);
            }
        }

        @Override
        public void onMenuClosed(FloatingActionMenu floatingActionMenu) {
            ViewPropertyAnimator.animate(mViewHolder.mMoreItemBtnLayout)
                    .alpha(0).setDuration(500)
                    .setListener(mMoreBtnCloseAnimatorListener);
            ViewPropertyAnimator.animate(mMoreBtn)
                    .alpha(1f).setDuration(500)
                    .setListener(null);
            ViewPropertyAnimator.animate(mViewHolder.mInsideMoreBtn)
                    .alpha(0).setDuration(500)
                    .setListener(null);
        }
    };
    /**
     * Hides the overlay layout once its fade-out ends, so it stops taking space and touches. The
     * other callbacks do nothing.
     */
    protected Animator.AnimatorListener mQualityBtnCloseAnimatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mViewHolder.mMoreItemBtnLayout.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
    /**
     * Same as mQualityBtnCloseAnimatorListener; it is attached to the more menu's closing fade.
     */
    protected Animator.AnimatorListener mMoreBtnCloseAnimatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mViewHolder.mMoreItemBtnLayout.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Play toggles through setPlayingState with a real command. Next blanks the whole page before
     * asking for the next song. Previous resets only the elapsed time and the progress bar,
     * keeping the current title and lyrics until new detail arrives.
     */
    protected View.OnClickListener mOnPlayerControlBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mViewHolder.mPlayBtn) {
                setPlayingState(!mIsPlaying, false);
            } else if (v == mViewHolder.mNextBtn) {
                setupDefaultLayout();
                getZensaviaApplication().getPlayerController().playNextSong();
            } else if (v == mViewHolder.mPreviousBtn) {
                mViewHolder.mMusicTimeNow.setText(StringUtils.dateFormat(0L));
                mViewHolder.mSongSeekBar.setProgress(0);
                getZensaviaApplication().getPlayerController().playPreviouSong();
            }
        }
    };

    /**
     * Each choice restarts the playing song at that quality, sets exactly one quality flag, and
     * closes the menu with animation. Any other view just closes the menu.
     */
    protected View.OnClickListener mOnQualityActionMenuBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            qualityBtnClicked = true;
            if (v == mStandardQualityBtn) {
                Log.d("SONG_URL", "standard quality");
                mPlayerController.playSQSongNow(mPlayerController.getPlayingSong());
                mIsHaveStandardQuality = true;
                mIsHaveExtraQuality = false;
                mIsHaveHighQuality = false;
                closeQualityActionMenu(true);
            } else if (v == mHighQualityBtn) {
                Log.d("SONG_URL", "high quality");
                mPlayerController.playHQSongNow(mPlayerController.getPlayingSong());
                mIsHaveStandardQuality = false;
                mIsHaveExtraQuality = false;
                mIsHaveHighQuality = true;
                closeQualityActionMenu(true);
            } else if (v == mExtraQualityBtn) {
                Log.d("SONG_URL", "extra quality");
                mPlayerController.playXQSongNow(mPlayerController.getPlayingSong());
                mIsHaveStandardQuality = false;
                mIsHaveExtraQuality = true;
                mIsHaveHighQuality = false;
                closeQualityActionMenu(true);
            } else {
                closeQualityActionMenu(true);
            }
        }
    };

    /**
     * Handles more-menu items. Add to playlist wraps the playing song in a one-item list, then
     * dismisses this popup and pushes the playlist picker. Share sends an analytics event, then
     * shares the artists, the song name and the sharing link. The final branch closes both menus.
     */
    protected View.OnClickListener mOnActionMenuBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            moreBtnClicked = true;
            if (v == mAddToPlaylistBtn) {
                ArrayList<Song> songList = new ArrayList<>();
                songList.add(mPlayerController.getPlayingSong());
                AddToPlaylistFragment addToPlaylistFragment = AddToPlaylistFragment.newInstance(songList, false);
                getMainActivity().dismisPopupNPushFragment(addToPlaylistFragment);
                closeActionMenu(false);
            } else if (v == mShareBtn) {
                getZensaviaApplication().getAnalyticsTracker()
                        .sendShareTrackEvent(mCurrentSongDetail.getSongId(),
                                mCurrentSongDetail.getSongName(),
                                mCurrentSongDetail.getArtists());
                getMainActivity().share(ZensaviaUtils.getArtistNSongNameDisplayStr(mCurrentSongDetail.getArtists(),
                        mCurrentSongDetail.getSongName() + " " + mCurrentSongDetail.getSharingLink()));
            } else if (v == mDownloadBtn) {
                // A user who is not expired gets the download, or a limit warning when one more
                // item cannot be added. Either way, the button is then marked as downloaded and
                // disabled. An expired user gets a warning and the button state is left unchanged.
                if (!getZensaviaApplication().getZensaviaUser().isExpired()) {
                    if (mDownloadManager.canDownload(1)) {
                        getZensaviaApplication().getDownloadManager().downSingleSong(mCurrentSongDetail);
                    } else {
                        getMainActivity().showDownloadLimitWarnning();
                    }
                    setDownloadBtnState(true);
                } else {
                    getMainActivity().showUserExpiredWarnning();
                }
                closeActionMenu(true);
            } else if (v == mHighQualityBtn) {
                mIsHaveHighQuality = !mIsHaveHighQuality;
                if (mIsHaveHighQuality) {
                    mPlayerController.playHQSongNow(mPlayerController.getPlayingSong());
                } else {
                    mPlayerController.playSQSongNow(mPlayerController.getPlayingSong());
                }
                closeActionMenu(true);
            } else {
                closeActionMenu(true);
                closeQualityActionMenu(true);
            }
        }
    };

    protected class ViewHolder {
        @ViewInject(R.id.pagePlayer_lyricsListLayout)
        protected RelativeLayout mLyricsListLayout;

        @ViewInject(R.id.pagePlayer_lyricsScrollView)
        protected ScrollView mLyricsScrollView;

        @ViewInject(R.id.pagePlayer_trackCover)
        protected ImageView mTrackCover;

        @ViewInject(R.id.pagePlayer_artistNAlbum)
        protected ZensaviaTextView mArtistNAlbum;

        @ViewInject(R.id.pagePlayer_playQueueBtn)
        protected ImageView mPlayQueueBtn;

        @ViewInject(R.id.pagePlayer_previousBtn)
        protected ImageView mPreviousBtn;

        @ViewInject(R.id.pagePlayer_nextBtn)
        protected ImageView mNextBtn;

        @ViewInject(R.id.pagePlayer_playBtn)
        protected ImageView mPlayBtn;

        @ViewInject(R.id.pagePlayer_songSeekBar)
        protected SeekBar mSongSeekBar;

        @ViewInject(R.id.pagePlayer_mMusicTimeNowLeft)
        protected ZensaviaTextView mMusicTimeNowLeft;

        @ViewInject(R.id.pagePlayer_mMusicTimeNow)
        protected ZensaviaTextView mMusicTimeNow;

        @ViewInject(R.id.pagePlayer_operationBar)
        protected LinearLayout mOperationBar;

        @ViewInject(R.id.pagePlayer_favouriteBtn)
        protected ImageView mFavouriteBtn;

        @ViewInject(R.id.pagePlayer_insideMoreBtn)
        protected ImageView mInsideMoreBtn;

        @ViewInject(R.id.pagePlayer_trackInfoBtn)
        protected ZensaviaTextView mTrackInfoBtn;

        @ViewInject(R.id.pagePlayer_lyricsBtnBtn)
        protected ZensaviaTextView mLyricsBtn;

        @ViewInject(R.id.pagePlayer_closeBtn)
        protected ImageView mCloseBtn;

        @ViewInject(R.id.pagePlayer_mLyricesTxt)
        protected ZensaviaTextView mLyricesTxt;

        @ViewInject(R.id.pagePlayer_mLyricesReport)
        protected Button mReportButton;

        @ViewInject(R.id.pagePlayer_overlay)
        protected View mOverlay;

        @ViewInject(R.id.pagePlayer_mLyricsScrollContentLayout)
        protected LinearLayout mLyricsScrollContentLayout;

        @ViewInject(R.id.pagePlayer_mLyricTitleLayout)
        protected LinearLayout mLyricTitleLayout;

        @ViewInject(R.id.pagePlayer_mlyricistTitleTxt)
        protected ZensaviaTextView mlyricistTitleTxt;

        @ViewInject(R.id.pagePlayer_mGeneralLyricistTxt)
        protected ZensaviaTextView mGeneralLyricistTxt;

        @ViewInject(R.id.pagePlayer_trackTitle)
        protected ZensaviaTextView mTrackTitle;

        @ViewInject(R.id.pagePlayer_topLayout)
        protected LinearLayout mTopLayout;
        @ViewInject(R.id.pagePlayer_insideMoreBtnLayout)
        protected LinearLayout mInsideMoreBtnLayout;
        @ViewInject(R.id.pagePlayer_moreBtnItemLayout)
        protected RelativeLayout mMoreItemBtnLayout;

        @ViewInject(R.id.pagePlayer_lyricView)
        protected LyricView lyricView;
    }

}
