/*
 * Builds a square card for a music list. Each constructor inflates the card layout into this
 * FrameLayout, injects the annotated child views, and sizes the content root to the screen width
 * in both directions. Callers then fill the card through the setters, which load images through
 * the shared ImageLoader and hide parts whose input is empty. The play and share buttons pass
 * their clicks to one optional listener, together with this card.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.music.utils.StringUtils;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

public class CompMusicCardListItem extends FrameLayout {

	@ViewInject(R.id.CompMusicCardListItem_mTitleTxt) private ZensaviaTextView mTitleTxt;
	@ViewInject(R.id.CompMusicCardListItem_mContentRootLy) private View mContentRootLy;
	@ViewInject(R.id.CompMusicCardListItem_mBackgroundImage) private ImageView mBackgroundImage;
	@ViewInject(R.id.CompMusicCardListItem_mSongThumnailImg) private ImageView mSongThumnailImg;
	@ViewInject(R.id.CompMusicCardListItem_mSongTitleTxt) private ZensaviaTextView mSongTitleTxt;
	@ViewInject(R.id.CompMusicCardListItem_mSongContentTxt) private ZensaviaTextView mSongContentTxt;
	@ViewInject(R.id.CompMusicCardListItem_mSongContentLy) private View mSongContentLy;
	
	/**
	 * Null until setCompMusicCardListItemListener is called. Both click handlers check it, so taps
	 * made before then are dropped.
	 */
	private CompMusicCardListItemListener compMusicCardListItemListener;
	
	public CompMusicCardListItem(Context context) {
		super(context);
		init();
	}
	
	public CompMusicCardListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CompMusicCardListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Inflated with attachToRoot true, so the layout's views become children of this card.
		// Injection has to come next, because the sizing below needs mContentRootLy to be
		// non-null.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_music_card_list_item, this, true);
		ViewUtils.inject(this, view);
		
		int width = DeviceUtils.getScreenWidth(getContext());

		// Width and height both take the screen width, which makes the content square. For
		// example, a screen width of 1080 gives a 1080 by 1080 area.
		ViewGroup.LayoutParams lp = mContentRootLy.getLayoutParams();
		lp.width = width;
		lp.height = width;
		mContentRootLy.setLayoutParams(lp);
	}
	
	@OnClick(R.id.CompMusicCardListItem_mPlayBtn)
	private void onPlayBtnClick(View view) {
		if (compMusicCardListItemListener != null) {
			compMusicCardListItemListener.onPlayBtnClick(this);
		}
	}
	
	@OnClick(R.id.CompMusicCardListItem_mShareBtn)
	private void onShareBtnClick(View view) {
		if (compMusicCardListItemListener != null) {
			compMusicCardListItemListener.onShareBtnClick(this);
		}
	}

	
	public void setTitleTxt(String titleTxt) {
		mTitleTxt.setText(titleTxt);
	}
	
	public void setCellBackgroundImage(String url) {
		ImageLoader.getInstance().displayImage(url, mBackgroundImage);
	}
	
	/**
	 * When StringUtils.isNotEmpty rejects the URL, the thumbnail is set to GONE so it takes no
	 * space. Otherwise it is made visible again, in case an earlier call hid it.
	 */
	public void setSongThumnailImg(String songThumnailImgUrl) {
		if (StringUtils.isNotEmpty(songThumnailImgUrl)) {
			mSongThumnailImg.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(songThumnailImgUrl, mSongThumnailImg);
		} else {
			mSongThumnailImg.setVisibility(View.GONE);
		}
	}
	
	/**
	 * An empty title hides the whole mSongContentLy block with INVISIBLE, which keeps its space in
	 * the layout. The previous title text is not cleared when this happens.
	 */
	public void setmSongTitleTxt(String songTitleTxt) {
		if (StringUtils.isNotEmpty(songTitleTxt)) {
			mSongTitleTxt.setText(songTitleTxt);
			mSongContentLy.setVisibility(View.VISIBLE);
		} else {
			mSongContentLy.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setmSongContentTxt(String songContentTxt) {
		mSongContentTxt.setText(songContentTxt);
	}
	
	public void setCompMusicCardListItemListener(CompMusicCardListItemListener compMusicCardListItemListener) {
		this.compMusicCardListItemListener = compMusicCardListItemListener;
	}
	
	/**
	 * Each callback receives the card that was clicked, so one listener can serve many cards and
	 * still tell them apart.
	 */
	public interface CompMusicCardListItemListener {
		public void onPlayBtnClick(CompMusicCardListItem sender);
		public void onShareBtnClick(CompMusicCardListItem sender);
	}
}
