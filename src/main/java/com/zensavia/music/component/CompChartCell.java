/*
 * Builds one list row that shows a song, album, video or playlist, and turns its taps into
 * callbacks. The constructors inflate the row layout into the cell and bind the annotated fields
 * and click handlers. When XML attributes are given, they read a mode, and setMode shows or hides
 * the ranking area, the cover and the more button, sets the cover width, and picks the artist or
 * album button. Each tap is passed, with the cell itself, to one optional listener. A "more" panel
 * opens and closes, either at once or animated; isMoreVisible and isDoingAnim carry its state
 * between calls. The remaining setters fill in text, the ranking badge, the status icons and the
 * images.
 */
package com.zensavia.music.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.musice.R;

public class CompChartCell extends FrameLayout{

    @ViewInject(R.id.CompChartCell_mCoverImage)
    private ImageView mCoverImage;
    @ViewInject(R.id.CompChartCell_mTitleTxt)
    private TextView mTitleTxt;
    @ViewInject(R.id.CompChartCell_mSubTitleTxt)
    private TextView mSubTitleTxt;
    @ViewInject(R.id.CompChartCell_mHQIcon)
    private View mHQIcon;
    @ViewInject(R.id.CompChartCell_mXQIcon)
    private View mXQIcon;
    @ViewInject(R.id.CompChartCell_mVideoIcon)
    private View mVideoIcon;
    @ViewInject(R.id.CompChartCell_mDownloadFailureIcon)
    private View mDownloadFailureIcon;
    @ViewInject(R.id.CompChartCell_mDownloadingIcon)
    private View mDownloadingIcon;
    @ViewInject(R.id.CompChartCell_mDownloadIcon)
    private View mDownloadIcon;
    @ViewInject(R.id.CompChartCell_mFreeIcon)
    private View mFreeIcon;
    @ViewInject(R.id.CompChartCell_mNowPlayingIcon)
    private ImageView mNowPlayingIcon;
    @ViewInject(R.id.CompChartCell_mRankingLy)
    private View mRankingLy;
    @ViewInject(R.id.CompChartCell_mRankingTxt)
    private TextView mRankingTxt;
    @ViewInject(R.id.CompChartCell_mRankingNewImg)
    private ImageView mRankingNewImg;
    @ViewInject(R.id.CompChartCell_mMoreBtn)
    private View mMoreBtn;
    @ViewInject(R.id.CompChartCell_mMoreLy)
    private View mMoreLy;
    @ViewInject(R.id.CompChartCell_mMoreArrow)
    private View mMoreArrow;

    @ViewInject(R.id.CompChartCell_mArtistBtn)
    private View mArtistBtn;
    @ViewInject(R.id.CompChartCell_mAlbumBtn)
    private View mAlbumBtn;
    @ViewInject(R.id.CompChartCell_mFavouriteBtn)
    private ImageView mFavouriteBtn;
    @ViewInject(R.id.CompChartCell_mDownloadBtn)
    private ImageView mDownloadBtn;

    /**
     * Whether the more panel counts as open. setMoreVisiable updates it at once, but the animated
     * path only writes it in onAnimationEnd, so during an animation it still holds the old value.
     */
    private boolean isMoreVisible = false;
    /**
     * Guard for setMoreVisiableWithAnim. While it is true, further calls are dropped rather than
     * queued, and it is cleared only when the running animation ends.
     */
    private boolean isDoingAnim = false;
    /**
     * Optional. Every click handler checks it for null, so taps that come before a listener is set
     * are silently dropped.
     */
    private CompChartCellListener mCompChartCellListener;

    public void setCompChartCellListener(
            CompChartCellListener mCompChartCellListener) {
        this.mCompChartCellListener = mCompChartCellListener;
    }

    /**
     * Every callback receives the cell, so one listener can serve many rows and tell them apart.
     */
    public interface CompChartCellListener {
        public void onMoreButtonClick(CompChartCell compChartCell);
        public void onPlaylistButtonClick(CompChartCell compChartCell);
        public void onFavouriteButtonClick(CompChartCell compChartCell);
        public void onDownloadButtonClick(CompChartCell compChartCell);
        public void onArtistButtonClick(CompChartCell compChartCell);
        public void onAlbumButtonClick(CompChartCell compChartCell);
        public void onItemClick(CompChartCell compChartCell);
    }

    /**
     * Forwards the enum's integer to setMode(int). A null argument throws NullPointerException
     * when getValue is called.
     */
    public void setMode(CompChartCellModle compChartCellModle){
        setMode(compChartCellModle.getValue());
    }

    /**
     * coverWidth starts at 0 and is written to the cover in every case. SongInAlbum and
     * SongInPlaylistSearch hide the cover and leave the width at 0, and so does an integer that
     * matches no branch; in that case the other views keep their previous visibility. Video,
     * VideoAlbumList and Playlist do not touch the artist and album buttons. For example, Video
     * shows the cover at dip2px(89), hides the ranking area and hides the more button.
     */
    public void setMode(int modle){
        int coverWidth = 0;
        if(CompChartCellModle.SongInRanking.getValue() == modle){
            mRankingLy.setVisibility(View.VISIBLE);
            mCoverImage.setVisibility(View.VISIBLE);
            coverWidth = DeviceUtils.dip2px(getContext(), 50);
            mMoreBtn.setVisibility(View.VISIBLE);
            showAlbumButton();
        }else if(CompChartCellModle.Video.getValue() == modle){
            mRankingLy.setVisibility(View.GONE);
            mCoverImage.setVisibility(View.VISIBLE);
            coverWidth = DeviceUtils.dip2px(getContext(), 89);
            mMoreBtn.setVisibility(View.GONE);
        }else if(CompChartCellModle.SongInPlaylist.getValue() == modle){
            mRankingLy.setVisibility(View.GONE);
            mCoverImage.setVisibility(View.VISIBLE);
            coverWidth = DeviceUtils.dip2px(getContext(), 50);
            mMoreBtn.setVisibility(View.VISIBLE);
            showAlbumButton();
        }else if(CompChartCellModle.SongInAlbum.getValue() == modle){
            mRankingLy.setVisibility(View.GONE);
            mCoverImage.setVisibility(View.GONE);
            mMoreBtn.setVisibility(View.VISIBLE);
            showArtistButton();
        }else if(CompChartCellModle.SongInPlaylistSearch.getValue() == modle){
            mRankingLy.setVisibility(View.GONE);
            mCoverImage.setVisibility(View.GONE);
            mMoreBtn.setVisibility(View.VISIBLE);
            showAlbumButton();
        }else if(CompChartCellModle.Album.getValue() == modle){
            mRankingLy.setVisibility(View.GONE);
            mCoverImage.setVisibility(View.VISIBLE);
            coverWidth = DeviceUtils.dip2px(getContext(), 50);
            mMoreBtn.setVisibility(View.VISIBLE);
            showArtistButton();
        }else if(CompChartCellModle.VideoAlbumList.getValue() == modle){
            mRankingLy.setVisibility(View.GONE);
            mCoverImage.setVisibility(View.VISIBLE);
            coverWidth = DeviceUtils.dip2px(getContext(), 50);
            mMoreBtn.setVisibility(View.GONE);
        }
        else if(CompChartCellModle.Playlist.getValue() == modle){
            mRankingLy.setVisibility(View.GONE);
            mCoverImage.setVisibility(View.VISIBLE);
            coverWidth = DeviceUtils.dip2px(getContext(), 50);
            mMoreBtn.setVisibility(View.GONE);
        }
        // This runs after the branches, so every mode resets the cover width, including the modes
        // that hide the cover. The params are edited in place and then set again so the view lays
        // itself out with the new width.
        ViewGroup.LayoutParams lp = mCoverImage.getLayoutParams();
        lp.width = coverWidth;
        mCoverImage.setLayoutParams(lp);
    }

    /**
     * These integers are compared against the value that setupViewsWithAttrs reads from the XML
     * attribute, so renumbering them changes which mode a layout selects.
     */
    public enum CompChartCellModle{
        SongInRanking(0),
        SongInPlaylist(1),
        SongInPlaylistSearch(2),
        SongInAlbum(3),
        Album(4),
        Video(5),
        VideoAlbumList(6),
        Playlist(7);
        private final int value;

        public int getValue() {
            return value;
        }

        CompChartCellModle(int value){
            this.value = value;
        }
    }

    /**
     * This constructor applies no mode, so the inflated layout's own visibilities stay until
     * setMode is called.
     */
    public CompChartCell(Context context) {
        super(context);
        init();
    }

    public CompChartCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        setupViewsWithAttrs(context, attrs);
    }

    public CompChartCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        setupViewsWithAttrs(context, attrs);
    }

    private void init(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_chart_cell, this, true);
        ViewUtils.inject(this, view);
    }

    /**
     * Reads attribute index 0 of the CompChartCell styleable and falls back to SongInPlaylist (1).
     * The value is copied into a local variable, so recycling the TypedArray before setMode is
     * safe.
     */
    private void setupViewsWithAttrs(Context context, AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CompChartCell);
        int modle = a.getInt(0, CompChartCellModle.SongInPlaylist.getValue());
        a.recycle();
        setMode(modle);
    }

    @OnClick(R.id.CompChartCell_mMoreBtn)
    private void onMoreButtonClick(View sender){
        if(mCompChartCellListener != null){
            mCompChartCellListener.onMoreButtonClick(this);
        }
    }

    @OnClick(R.id.CompChartCell_mFavouriteBtn)
    private void onFavouriteButtonClick(View sender){
        if(mCompChartCellListener != null){
            mCompChartCellListener.onFavouriteButtonClick(this);
        }
    }

    @OnClick(R.id.CompChartCell_mPlaylistBtn)
    private void onPlaylistButtonClick(View sender){
        if(mCompChartCellListener != null){
            mCompChartCellListener.onPlaylistButtonClick(this);
        }
    }

    @OnClick(R.id.CompChartCell_mDownloadBtn)
    private void onDownloadButtonClick(View sender){
        if(mCompChartCellListener != null){
            mCompChartCellListener.onDownloadButtonClick(this);
        }
    }

    @OnClick(R.id.CompChartCell_mAlbumBtn)
    private void onAlbumButtonClick(View sender){
        if(mCompChartCellListener != null){
            mCompChartCellListener.onAlbumButtonClick(this);
        }
    }

    @OnClick(R.id.CompChartCell_mArtistBtn)
    private void onArtistButtonClick(View sender){
        if(mCompChartCellListener != null){
            mCompChartCellListener.onArtistButtonClick(this);
        }
    }

    /**
     * Tapping the row's root layout, not one of its buttons, reports onItemClick.
     */
    @OnClick(R.id.CompChartCell_layout)
    private void onItemClick(View sender){
        if(mCompChartCellListener != null){
            mCompChartCellListener.onItemClick(this);
        }
    }

    /**
     * Animates the height of mMoreLy between 0 and dip2px(50) over 300 ms. The start height is
     * fixed by the visiable flag, not read from the panel's current height. A call made while
     * another animation runs is ignored, and its animatorListener is never called.
     */
    public void setMoreVisiableWithAnim(final boolean visiable,final Animator.AnimatorListener animatorListener){
        if(!isDoingAnim)
        {
            isDoingAnim = true;
            int height0,height1;
            if(visiable){
                height0 = 0;
                height1 = DeviceUtils.dip2px(getContext(), 50);
            }else{
                height0 = DeviceUtils.dip2px(getContext(), 50);
                height1 = 0;
            }
            ObjectAnimator animLyrics = ObjectAnimator.ofInt(mMoreLy, "height", height0,height1).setDuration(300);
            animLyrics.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    // The update listener is what actually resizes the panel, writing each
                    // animated value into the layout params. The cast requires mMoreLy's parent to
                    // be a LinearLayout, or it throws ClassCastException.
                    int currentHeight = (Integer) animation.getAnimatedValue();
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mMoreLy.getLayoutParams();
                    lp.height = currentHeight;
                    mMoreLy.setLayoutParams(lp);
                }
            });
            // Only the end event reaches the caller's listener. Clearing the guard and recording
            // the new state happen first, so the caller sees the final isMoreVisible value and can
            // start another animation from its callback.
            animLyrics.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    isDoingAnim = false;
                    isMoreVisible = visiable;
                    mMoreArrow.setVisibility(!isMoreVisible ? View.GONE : View.VISIBLE);
                    if(animatorListener != null){
                        animatorListener.onAnimationEnd(animation);
                    }
                }
            });
            animLyrics.start();
        }
    }

    /**
     * Sets the panel height, the arrow and the state at once, without checking isDoingAnim. A
     * running animation still writes its own heights and state in its later frames and at its end.
     */
    public void setMoreVisiable(boolean visiable){
        int height = 0;
        if(visiable){
            mMoreArrow.setVisibility(View.VISIBLE);
            height = DeviceUtils.dip2px(getContext(), 50);
        }else{
            mMoreArrow.setVisibility(View.GONE);
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mMoreLy.getLayoutParams();
        lp.height = height;
        mMoreLy.setLayoutParams(lp);
        isMoreVisible = visiable;
    }

    public boolean isMoreVisiable(){
        return isMoreVisible;
    }

    /**
     * setIconShow also sets this icon through its last flag, so whichever of the two calls comes
     * later decides the result.
     */
    public void setNowPlayingIconVisiable(boolean visiable){
        if(visiable){
            mNowPlayingIcon.setVisibility(View.VISIBLE);
        }else{
            mNowPlayingIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The artist and album buttons are kept mutually exclusive; setMode picks one of them per
     * mode.
     */
    private void showArtistButton(){
        mArtistBtn.setVisibility(VISIBLE);
        mAlbumBtn.setVisibility(GONE);
    }

    private void showAlbumButton(){
        mArtistBtn.setVisibility(GONE);
        mAlbumBtn.setVisibility(VISIBLE);
    }

    /**
     * The badge is visible in every case. When several flags are set, new wins over up and up wins
     * over down; for example, isUp=true and isDown=true shows the up image. With all three false,
     * it shows the no-change icon.
     */
    public void setRanking(String ranking,boolean isNew,boolean isUp,boolean isDown){
        mRankingTxt.setText(ranking);
        if (isNew || isUp || isDown) {
            mRankingNewImg.setVisibility(View.VISIBLE);
            if (isNew)
                mRankingNewImg.setImageResource(R.mipmap.ranking_new);
            else if (isUp)
                mRankingNewImg.setImageResource(R.mipmap.ranking_up);
            else if (isDown)
                mRankingNewImg.setImageResource(R.mipmap.ranking_down);
        } else {
            mRankingNewImg.setVisibility(View.VISIBLE);
            mRankingNewImg.setImageResource(R.mipmap.no_change_icon);
        }
    }

    public void setMainTitle(String title){
        mTitleTxt.setText(title);
    }

    public void setSubTitle(String subTitle){
        mSubTitleTxt.setText(subTitle);
    }

    /**
     * Cancelling the pending load first stops an older, slower request from drawing into a reused
     * cell after the new one. CENTER_CROP fills the width that setMode gave the cover.
     */
    public void setThumbil(String url){
        mCoverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().cancelDisplayTask(mCoverImage);
        ImageLoader.getInstance().displayImage(url, mCoverImage);
    }

    /**
     * Clears all seven flags, including now-playing. The download-failure icon is separate and is
     * left as it is.
     */
    public void hideIcon(){
        setIconShow(false, false, false, false, false, false,false);
    }

    /**
     * Each flag maps straight to one icon's visibility.
     */
    public void setIconShow(boolean showFree,boolean showHQ,boolean showXQ,boolean showVideo,boolean showDownloading,boolean showDownload,boolean showNowPlaying){
        mFreeIcon.setVisibility(showFree?View.VISIBLE:View.GONE);
        mHQIcon.setVisibility(showHQ?View.VISIBLE:View.GONE);
        mXQIcon.setVisibility(showXQ?View.VISIBLE:View.GONE);
        mVideoIcon.setVisibility(showVideo?View.VISIBLE:View.GONE);
        mNowPlayingIcon.setVisibility(showNowPlaying?View.VISIBLE:View.GONE);

        // The background is set again and started on every call. The cast requires the downloading
        // drawable to be an AnimationDrawable.
        if(showDownloading){
            mDownloadingIcon.setVisibility(View.VISIBLE);
            mDownloadingIcon.setBackgroundResource(R.drawable.downloading);
            AnimationDrawable animationDrawable = (AnimationDrawable) mDownloadingIcon.getBackground();
            animationDrawable.start();
        }else{
            mDownloadingIcon.setVisibility(View.GONE);
        }
        mDownloadIcon.setVisibility(showDownload?View.VISIBLE:View.GONE);
    }

    public void showDownloadFailureIcon(boolean isDownloadFailure){
        if(isDownloadFailure){
            mDownloadFailureIcon.setVisibility(View.VISIBLE);
        }else{
            mDownloadFailureIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Only swaps the button image; the button stays clickable either way.
     */
    public void dimmedDownloadBtn(boolean isDimmed){
        if(isDimmed){
            mDownloadBtn.setImageResource(R.mipmap.me_scroll_bar_btn_downloaded_selected);
        }else{
            mDownloadBtn.setImageResource(R.mipmap.general_btn_download_white);
        }
    }

    /**
     * 0.6 alpha fades both title lines together; false restores them to full opacity.
     */
    public void setTextDim(boolean isDim){
        if(isDim){
            mTitleTxt.setAlpha(0.6f);
            mSubTitleTxt.setAlpha(0.6f);
        }else{
            mTitleTxt.setAlpha(1f);
            mSubTitleTxt.setAlpha(1f);
        }
    }

    public void setIsFavourite(boolean isFavouriteSong){
        if(isFavouriteSong){
            mFavouriteBtn.setImageResource(R.mipmap.general_btn_more_favourite_yellow);
        }else{
            mFavouriteBtn.setImageResource(R.mipmap.general_btn_more_favourite_white);
        }
    }
}
