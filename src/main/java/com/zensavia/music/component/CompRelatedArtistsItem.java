/*
 * Shows a related artist's picture and name from an inflated layout. Injection fills a ViewHolder
 * instead of this view, using the cell itself as the root for finding the ids. The setters reach
 * the views through that holder.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.listener.ZensaviaImageLoadingListener;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

public class CompRelatedArtistsItem extends FrameLayout {
    protected CompRelatedArtistsItem.ViewHolder mViewHolder;

    public CompRelatedArtistsItem(Context context){
        super(context);
        init();
    }

    public CompRelatedArtistsItem(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public CompRelatedArtistsItem(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called from every constructor, and inflation must come before initView so the holder's ids
     * can be found. Because it is protected and runs from the constructor, a subclass override
     * executes before that subclass's own fields are initialised.
     */
    protected void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.comp_related_artists_item,
                this, true);
        initView();
    }

    protected void initView(){
        mViewHolder = new ViewHolder();
        ViewUtils.inject(mViewHolder, this);
    }

    public void setNameTxt(String nameTxt) {
        mViewHolder.mNameTxt.setText(nameTxt);
    }

    /**
     * The loading listener receives the holder's image view and the url.
     */
    public void setProfileImg(String imgUrl) {
        ImageLoader.getInstance().loadImage(imgUrl, new ZensaviaImageLoadingListener(mViewHolder.mProfileImg, 0, 0, 0, true, imgUrl));
    }
    public class ViewHolder{
        @ViewInject(R.id.CompRelatedArtistsItem_mProfileImg)
        private ImageView mProfileImg;
        @ViewInject(R.id.CompRelatedArtistsItem_mNameTxt)
        private ZensaviaTextView mNameTxt;
    }
}
