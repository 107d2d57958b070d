/*
 * Shows a square cover tile for a playlist or album, with a title, a privacy badge and a separate
 * play area, and reports taps to a single listener. Each constructor inflates the layout and binds
 * the fields through xUtils injection, which also wires the annotated play handler. A tap on the
 * inflated root goes to onItemClick, and a tap on the play area goes to onPlayButtonClick. Setters
 * fill the text, image and badge, and setLayoutParams keeps the cover as tall as the tile is wide.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zensavia.music.Constants;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

public class CompCoverPlaylist extends RelativeLayout {

    /**
     * Maps each cover kind to a fixed int: Album is 0 and Playlist is 1.
     */
    public static enum CompCoverModle {

        Album(0),
        Playlist(1);

        private final int value;
        public int getValue() {return value;}
        private CompCoverModle(int value) {
            this.value = value;
        }
    }

    public interface CompCoverPlaylistListener{
        void onItemClick(CompCoverPlaylist sender);
        void onPlayButtonClick(CompCoverPlaylist sender);
    }

    @ViewInject(R.id.CompCoverPlaylist_mCoverImage)
    private ImageView mCoverImage;

    @ViewInject(R.id.CompCoverPlaylist_mCoverLy)
    private View mCoverLy;

    @ViewInject(R.id.CompCoverPlaylist_mPrivacyIcon)
    private ImageView mPrivacyIcon;

    @ViewInject(R.id.CompCoverPlaylist_mTitleTxt)
    private ZensaviaTextView mTitleTxt;

    /**
     * Copies the requested width onto the cover container's height so the cover stays square. For
     * example, a width of 300 px gives a 300 px high cover. A width of MATCH_PARENT or
     * WRAP_CONTENT is copied as that same constant.
     */
    public void setLayoutParams(ViewGroup.LayoutParams params) {

        super.setLayoutParams(params);

        int width = params.width;

        ViewGroup.LayoutParams lp = mCoverLy.getLayoutParams();
        lp.height = width;
        mCoverLy.setLayoutParams(lp);
    }

    public CompCoverPlaylist(Context context) {
        super(context);
        init();
    }

    public CompCoverPlaylist(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompCoverPlaylist(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // With a null root the inflated view comes back unattached, so it is added to this layout
        // by hand after injection has bound the fields.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_cover_playlist, null, true);
        ViewUtils.inject(this, view);
        addView(view);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCompCoverPlaylistListener != null) {
                    mCompCoverPlaylistListener.onItemClick(CompCoverPlaylist.this);
                }
            }
        });
    }

    @OnClick(R.id.CompCoverPlaylist_mPlayLy)
    private void onPlayButtonClick(View view) {
        if(mCompCoverPlaylistListener != null) {
            mCompCoverPlaylistListener.onPlayButtonClick(this);
        }
    }

    /**
     * 设置标题文字
     */
    public void setTitle(String title) {
        mTitleTxt.setText(title);
    }

    /**
     * 设置封面图片
     */
    public void setCoverImage(String url) {
        ImageLoader.getInstance().displayImage(url, mCoverImage);
    }

    /**
     * 设置隐私
     */
    public void setPrivacy(int privacy) {
        // Only the three known visibility values change the badge; any other value leaves the
        // previous icon in place.
        if(privacy == Constants.PlaylistVisibility.Private.getValue()) {
            mPrivacyIcon.setImageResource(R.mipmap.me_playlist_privacy_private);
        } else if(privacy == Constants.PlaylistVisibility.Public.getValue()) {
            mPrivacyIcon.setImageResource(R.mipmap.me_playlist_privacy_public);
        } else if(privacy == Constants.PlaylistVisibility.FollowersOnly.getValue()) {
            mPrivacyIcon.setImageResource(R.mipmap.me_playlist_privacy_followers_only);
        }
    }

    private CompCoverPlaylistListener mCompCoverPlaylistListener;
    public void setCompCoverPlaylistListener(CompCoverPlaylistListener listener) {
        mCompCoverPlaylistListener = listener;
    }
}
