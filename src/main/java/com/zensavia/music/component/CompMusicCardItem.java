/*
 * A card container that holds both a grid row and a list row from its layout. After either toggle
 * method runs, exactly one of the two is visible. The getters expose both rows so either can be
 * filled.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.musice.R;

public class CompMusicCardItem extends FrameLayout {
	
	@ViewInject(R.id.CompMusicCardItem_mGridItem) private CompMusicCardGridItem mGridItem;
	@ViewInject(R.id.CompMusicCardItem_mListItem) private CompMusicCardListItem mListItem;
	
	public CompMusicCardItem(Context context) {
		super(context);
		init();
	}
	
	public CompMusicCardItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CompMusicCardItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private void init(){
		View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_music_card_item, this, true);
		ViewUtils.inject(CompMusicCardItem.this, view);
	}

	public CompMusicCardGridItem getmGridItem() {
		return mGridItem;
	}

	public CompMusicCardListItem getmListItem() {
		return mListItem;
	}

	/**
	 * True shows the grid and hides the list; false does the reverse, so setmGridItem(false) has
	 * the same effect as setmListItem(true).
	 */
	public void setmGridItem(boolean shouldDisplay) {
		
		if(shouldDisplay){
			mGridItem.setVisibility(VISIBLE);
			mListItem.setVisibility(GONE);
		}else {
			mGridItem.setVisibility(GONE);
			mListItem.setVisibility(VISIBLE);
		}
		
	}

	/**
	 * Mirror of setmGridItem; the hidden row is GONE, so it takes no space.
	 */
	public void setmListItem(boolean shouldDisplay) {
		if(shouldDisplay){
			mGridItem.setVisibility(GONE);
			mListItem.setVisibility(VISIBLE);
		}else {
			mGridItem.setVisibility(VISIBLE);
			mListItem.setVisibility(GONE);
		}
	}
}
