/*
 * Builds a playlist cover header from an inflated layout and lets callers set its cover image,
 * privacy icon, creator text and favourite state. xUtils injects the layout's views into the
 * annotated fields. Each setter writes straight to its view, so the setters may be called in any
 * order after construction. A tap on the favourite button is only passed to the registered
 * listener. The stored favourite flag and its icon change only through setIsFavourite, so the
 * listener has to call it back with the new state.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zensavia.music.Constants;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.musice.R;

public class CompPlayListCover extends LinearLayout{
    @ViewInject(R.id.CompCoverCell_cover)
    private ImageView mCover;
    @ViewInject(R.id.CompCoverCell_favourite_btn)
    private ImageView mFavouriteBtn;

    @ViewInject(R.id.CompCoverCell_download_btn)
    private LinearLayout mDownloadBtn;
    @ViewInject(R.id.CompCoverCell_addToPlaylist_btn)
    private LinearLayout mAddToPlaylist;
    @ViewInject(R.id.CompCoverCell_shuffle_btn)
    private LinearLayout mShuffleBtn;
    @ViewInject(R.id.CompCoverCell_privacyIcon)
    private ImageView mPrivacyIcon;
    @ViewInject(R.id.CompCoverCell_creator_txt)
    private TextView mCreator;
    private OnFavouriteBtnClickListener mOnFavouriteBtnClickListener;
    /**
     * Mirrors the icon chosen in setIsFavourite; a click on the button never flips it in this
     * class.
     */
    private boolean isFavourite = false;
    private Context mContext;
    public CompPlayListCover(Context context) {
        super(context);
        initView(context);
    }

    public CompPlayListCover(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CompPlayListCover(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Inflating with attachToRoot true makes the layout a child of this view. Injection has to
     * follow inflation because it looks up the annotated ids in that tree.
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_play_list_cover, this, true);
        ViewUtils.inject(this, view);
    }

    /**
     * A null or any other value leaves the icon as it was, and comparing with == cannot throw on
     * null.
     */
    public void setPrivacy(Constants.PlaylistVisibility playlistVisibility ){
        if (playlistVisibility== Constants.PlaylistVisibility.Private) {
            mPrivacyIcon.setImageResource(R.mipmap.me_playlist_privacy_private);
        }else if (playlistVisibility== Constants.PlaylistVisibility.Public){
            mPrivacyIcon.setImageResource(R.mipmap.me_playlist_privacy_public);
        }else if (playlistVisibility== Constants.PlaylistVisibility.FollowersOnly){
            mPrivacyIcon.setImageResource(R.mipmap.me_playlist_privacy_followers_only);
        }
    }
    @OnClick({R.id.CompCoverCell_favourite_btn})
    public void onFavouriteBtnClick(View view){
        if (mOnFavouriteBtnClickListener!=null){
            mOnFavouriteBtnClickListener.OnFavouriteBtnClick();
        }
    }
    public boolean getIsFavourite(){
        return isFavourite;
    }
    /**
     * Cancels the task still pending for the cover view before starting the new one, so that only
     * the latest url ends up displayed.
     */
    public void setCover(String url) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.cancelDisplayTask(mCover);
        imageLoader.displayImage(url, mCover);
    }
    public interface OnFavouriteBtnClickListener{
        void  OnFavouriteBtnClick();
    }

    public void setIsFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
        if (isFavourite){
            mFavouriteBtn.setImageResource(R.mipmap.general_btn_favourite_selected);
        }else{
            mFavouriteBtn.setImageResource(R.mipmap.general_btn_favourite_deselected);
        }
    }


    public void setCreator(String creatorName) {
        this.mCreator.setText(creatorName);
    }

    /**
     * INVISIBLE keeps the creator's space in the layout. hidmFavouriteBtn uses GONE instead, which
     * frees the button's space.
     */
    public void hideCreator(){
        mCreator.setVisibility(INVISIBLE);
    }
    public void hidmFavouriteBtn(){
        mFavouriteBtn.setVisibility(GONE);
    }
    public void setOnFavouriteBtnClickListener(OnFavouriteBtnClickListener onFavouriteBtnClickListener) {
        this.mOnFavouriteBtnClickListener = onFavouriteBtnClickListener;
    }
}
