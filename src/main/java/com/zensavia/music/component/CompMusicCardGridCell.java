/*
 * A single grid cell that shows a card image loaded from a URL and a title, built by inflating its
 * layout into itself and letting xUtils inject both views.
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
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

/**
 * 首页底部grid
 */
public class CompMusicCardGridCell extends FrameLayout {
	
	@ViewInject(R.id.CompMusicCardGridCell_mTitleTxt) private ZensaviaTextView mTitleTxt;
	@ViewInject(R.id.CompMusicCardGridCell_mCardImg) private ImageView mCardImg;
	
	public CompMusicCardGridCell(Context context) {
		super(context);
		init();
	}
	
	public CompMusicCardGridCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CompMusicCardGridCell(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	/**
	 * Every constructor calls this, so the views exist whether the cell comes from XML or from
	 * code.
	 */
	private void init(){
		View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_music_card_grid_cell, this, true);
		ViewUtils.inject(CompMusicCardGridCell.this, view);
	}
	
	/**
	 * Loading goes through the shared ImageLoader instance, and center-crop fills the cell and
	 * trims any overflow instead of leaving empty bands.
	 */
	public void setCardImg(String cardImgUrl){
		ImageLoader.getInstance().displayImage(cardImgUrl, mCardImg);
		mCardImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
	public void setTitleTxt(String title){
		mTitleTxt.setText(title);
	}

	

}
