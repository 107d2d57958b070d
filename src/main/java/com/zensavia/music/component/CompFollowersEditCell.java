package com.zensavia.music.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.listener.ZensaviaImageLoadingListener;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

/**
 * Follower row with a tick, for picking followers. The row handles no taps itself, so a list's
 * item click listener receives them and sets the tick.
 */
public class CompFollowersEditCell extends RelativeLayout {
    @ViewInject(R.id.CompFollowersEditCell_mHeaderImg)
    private ImageView mHeaderImg;
    @ViewInject(R.id.CompFollowersEditCell_mNameTxt)
    private ZensaviaTextView mNameTxt;
    @ViewInject(R.id.CompFollowersEditCell_mTickImg)
    private ImageView mTickImg;

    public CompFollowersEditCell(Context context) {
        super(context);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_followers_edit_cell, this, true);
        ViewUtils.inject(this, view);
    }

    public void setName(String name) {
        mNameTxt.setText(name);
    }

    /**
     * The profile placeholder shows while loading and when the image cannot be loaded. Rows are
     * recycled, so a late image for an earlier URL is dropped by the listener.
     */
    public void setHeaderImg(String imgUrl) {
        ImageLoader.getInstance().loadImage(imgUrl, new ZensaviaImageLoadingListener(mHeaderImg,
                R.mipmap.registration_img_profile, R.mipmap.registration_img_profile,
                R.mipmap.registration_img_profile, true, imgUrl));
    }

    public void setIsTick(boolean isTick) {
        if (isTick) {
            mTickImg.setImageResource(R.mipmap.general_edit_btn_tick);
        } else {
            mTickImg.setImageResource(R.mipmap.general_edit_btn_untick);
        }
    }
}
