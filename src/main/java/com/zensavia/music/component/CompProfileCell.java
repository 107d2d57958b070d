/*
 * Shows a profile picture loaded from a url in an inflated layout and reports taps on it to a
 * listener. Injection fills mProfileImg and binds the click handler. The image is fetched through
 * the app's ImageLoader and handed to a loading listener that holds the target view.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zensavia.music.listener.ZensaviaImageLoadingListener;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.musice.R;

public class CompProfileCell extends RelativeLayout{
    @ViewInject(R.id.CompProfileCell_mProfileImg)
    private ImageView mProfileImg;

    private CompProfileCellListener mCompProfileCellListener;
    public CompProfileCell(Context context) {
        super(context);
        init();
    }

    public CompProfileCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompProfileCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_profile_cell, this, true);
        ViewUtils.inject(this, view);
    }

    /**
     * The target view is captured when this call is made, so a later setProfileImg does not
     * redirect a load that has already started.
     */
    public void setProfileImageUrl(String url) {
        ImageLoader.getInstance().loadImage(url, new ZensaviaImageLoadingListener(mProfileImg, 0, 0, 0, true, url));
    }
    /**
     * Replaces the view that later url loads go to. The click binding made at injection stays on
     * the layout's own image.
     */
    public void setProfileImg(ImageView mProfileImg) {
        this.mProfileImg = mProfileImg;
    }
    @OnClick({R.id.CompProfileCell_mProfileImg})
    public void onProfileImgClick(View sender){
        if (mCompProfileCellListener!=null){
            mCompProfileCellListener.onProfileImgClick(this);
        }
    }
    /**
     * Only onProfileImgClick is invoked from this class; onItemClick is never called here.
     */
    public interface CompProfileCellListener{
        void onProfileImgClick(CompProfileCell compProfileCell);
        void onItemClick();
    }

    public void setCompProfileCellListener(CompProfileCellListener compProfileCellListener) {
        this.mCompProfileCellListener = compProfileCellListener;
    }
}
