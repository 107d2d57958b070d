/*
 * Artist header view that shows a profile image and a favourite toggle, and forwards favourite and
 * shuffle clicks to one registered listener. The click handlers are bound through xUtils @OnClick
 * during the injection in init. The favourite state lives in isFavourite and is mirrored to the
 * favourite image's selected state. A click flips the state before the listener is told, so the
 * listener reads the new value through isFavourite().
 */
package com.zensavia.music.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zensavia.music.listener.ZensaviaImageLoadingListener;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.musice.R;

public class CompArtistHeaderCell extends FrameLayout {

	@ViewInject(R.id.CompArtistHeaderCell_profileImg)
	private ImageView mProfileImg;
	@ViewInject(R.id.CompArtistHeaderCell_favouriteImg)
	private ImageView mFavouriteImg;
	/**
	 * One listener receives both callbacks; with none set, a click still toggles the favourite
	 * state but notifies nobody.
	 */
	private OnFavouriteClickListener mOnFavouriteClickListener;
	
	private boolean isFavourite = false;

	public CompArtistHeaderCell(Context context) {
		super(context);
		init();
	}
	
	public CompArtistHeaderCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CompArtistHeaderCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_artist_header_cell, this, true);
		ViewUtils.inject(this, view);
	}
	
	public void setmProfileImg(String imgUrl) {
		// The profile image is filled through a loading listener, with the registration profile
		// mipmap passed for each of its resource arguments.
		ImageLoader.getInstance().loadImage(imgUrl, new ZensaviaImageLoadingListener(mProfileImg, R.mipmap.registration_img_profile, R.mipmap.registration_img_profile, R.mipmap.registration_img_profile, true, imgUrl));
	}

	public boolean isFavourite() {
		return isFavourite;
	}

	/**
	 * Setting the state from code only updates the image's selected state and never calls the
	 * listener; only a user click does.
	 */
	public void setIsFavourite(boolean favourite) {
		this.isFavourite = favourite;
		if(isFavourite){
			mFavouriteImg.setSelected(true);
		}else{
			mFavouriteImg.setSelected(false);
		}
	}
	
	@OnClick(R.id.CompArtistHeaderCell_favouriteImg)
	public void onFavouriteBtnClick(View view){
		// Example: false becomes true, the image is marked selected, then onFavouriteClick
		// receives this cell rather than the clicked image.
		isFavourite = !isFavourite;
		setIsFavourite(isFavourite);
		if(mOnFavouriteClickListener != null)
			mOnFavouriteClickListener.onFavouriteClick(this);
	}

    /**
     * Shuffle clicks change no state here and pass the clicked view, not this cell, to the
     * listener.
     */
    @OnClick(R.id.CompArtistHeaderCell_shuffleTopHisImg)
    public void onShuffleTopHisBtnClick(View view){
        if(mOnFavouriteClickListener != null)
            mOnFavouriteClickListener.onShuffleTopHisButtonClick(view);
    }
	
	public void setOnFavouriteClickListener(OnFavouriteClickListener onFavouriteClickListener) {
		this.mOnFavouriteClickListener = onFavouriteClickListener;
	}

	public interface OnFavouriteClickListener{
		void onFavouriteClick(View view);
        void onShuffleTopHisButtonClick(View view);
	}
	
}
