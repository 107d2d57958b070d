/*
 * A row of three CompMusicCardGridCell views, inflated from its layout and injected by xUtils,
 * each sized to a square one third of the screen width; callers fill the cells through the three
 * getters.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.musice.R;

/**
 * 首页底部grid
 */
public class CompMusicCardGridItem extends FrameLayout {
	
	
	@ViewInject(R.id.CompMusicCardGridItem_mLeftCell) private CompMusicCardGridCell mLeftCell;
	@ViewInject(R.id.CompMusicCardGridItem_mCenterCell) private CompMusicCardGridCell mCenterCell;
	@ViewInject(R.id.CompMusicCardGridItem_mRightCell) private CompMusicCardGridCell mRightCell;
	
	public CompMusicCardGridItem(Context context) {
		super(context);
		init();
	}
	
	public CompMusicCardGridItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CompMusicCardGridItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private void init(){
		View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_music_card_grid_item, this, true);
		ViewUtils.inject(CompMusicCardGridItem.this, view);
		
		// Integer division: a 1080 px wide screen gives 360 x 360 cells, while 1081 px also gives
		// 360, leaving one pixel unused.
		int width =	DeviceUtils.getScreenWidth(getContext()) / 3;
		// One params object is shared by all three cells, so changing it later would resize them
		// together.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
		mLeftCell.setLayoutParams(lp);
		mCenterCell.setLayoutParams(lp);
		mRightCell.setLayoutParams(lp);
	}


	public CompMusicCardGridCell getLeftCell() {
		return mLeftCell;
	}


	public CompMusicCardGridCell getCenterCell() {
		return mCenterCell;
	}


	public CompMusicCardGridCell getRightCell() {
		return mRightCell;
	}

	

}
