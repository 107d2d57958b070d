/*
 * A compact player bar with a song title and previous, play-or-pause and next buttons. Clicks on
 * the bar body and on each button go to one optional listener, with one callback per target. The
 * host keeps the bar in step by calling setSongName, setPlaying and the two enable setters. Those
 * setters change only what is drawn and what is clickable; the bar holds no playback state of its
 * own.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zensavia.musice.R;

public class CompMiniPlayer extends RelativeLayout {
	@ViewInject(R.id.CompMiniPlayer_mTitleTxt)
	private TextView mTitleTxt;
	@ViewInject(R.id.CompMiniPlayer_mPreviouBtn)
	private ImageView mPreviouBtn;
	@ViewInject(R.id.CompMiniPlayer_mNextBtn)
	private ImageView mNextBtn;
	@ViewInject(R.id.CompMiniPlayer_mPlayOrPauseBtn)
	private ImageView mPlayOrPauseBtn;
	
	private CompMiniPlayerListener mCompMiniPlayerListener;
	
	public CompMiniPlayer(Context context) {
		super(context);
		
		init();
	}
	
	public CompMiniPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	public CompMiniPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		init();
	}
	
	private void init() {
		// With attachToRoot true, inflate returns this component, so the listener set below
		// answers taps anywhere on the bar outside the buttons, which handle their own clicks.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_mini_player, this, true);
		ViewUtils.inject(this, view);
		
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCompMiniPlayerListener != null) {
					mCompMiniPlayerListener.onPlayerClick();
				}
			}
		});
	}
	
	@OnClick(value = R.id.CompMiniPlayer_mPreviouBtn)
	private void onPreviouBtnClick(View view) {
		if (mCompMiniPlayerListener != null) {
			mCompMiniPlayerListener.onPreviouBtnClick();
		}
	}
	
	@OnClick(value = R.id.CompMiniPlayer_mNextBtn)
	private void onNextBtnClick(View view) {
		if (mCompMiniPlayerListener != null) {
			mCompMiniPlayerListener.onNextBtnClick();
		}
	}
	
	@OnClick(value = R.id.CompMiniPlayer_mPlayOrPauseBtn)
	private void onPlayOrPauseBtnClick(View view) {
		if (mCompMiniPlayerListener != null) {
			mCompMiniPlayerListener.onPlayOrPauseBtnClick();
		}
	}
	
	public void setCompMiniPlayerListener(CompMiniPlayerListener compMiniPlayerListener) {
		this.mCompMiniPlayerListener = compMiniPlayerListener;
	}
	
	public void setSongName(String name) {
		this.mTitleTxt.setText(name);
	}
	
	public void setPlaying(boolean isPlaying) {
		// true shows the pause image and false shows the play image. The click always goes to
		// onPlayOrPauseBtnClick, which leaves the actual toggle to the listener.
		if (isPlaying) {
			this.mPlayOrPauseBtn.setImageResource(R.mipmap.player_static_bar_btn_pause);
		} else {
			this.mPlayOrPauseBtn.setImageResource(R.mipmap.player_static_bar_btn_play);
		}
	}
	
	public void setPreviouBtnEnable(boolean enable) {
		// A disabled button is drawn at half alpha and made not clickable, so its click handler
		// does not run. Enabling restores full alpha and clickability.
		if (enable) {
			this.mPreviouBtn.setAlpha(1f);
			this.mPreviouBtn.setClickable(true);
		} else {
			this.mPreviouBtn.setAlpha(0.5f);
			this.mPreviouBtn.setClickable(false);
		}
	}
	
	public void setNextBtnEnable(boolean enable) {
		// This behaves the same as setPreviouBtnEnable, for the next button.
		if (enable) {
			this.mNextBtn.setAlpha(1f);
			this.mNextBtn.setClickable(true);
		} else {
			this.mNextBtn.setAlpha(0.5f);
			this.mNextBtn.setClickable(false);
		}
	}
	
	public interface CompMiniPlayerListener {
		public void onPlayerClick();
		public void onPreviouBtnClick();
		public void onPlayOrPauseBtnClick();
		public void onNextBtnClick();
	}
}
