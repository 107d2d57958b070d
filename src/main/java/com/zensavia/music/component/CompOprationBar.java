/*
 * Provides a bar of three buttons, for shuffle, add to playlist and download, inside a
 * LinearLayout. Construction inflates the bar layout, injects the three button layouts and
 * attaches one shared click listener to them. That listener tells the buttons apart by identity
 * and calls the matching method of the outside listener. dimmedDownloadBtn switches the download
 * button between a dimmed look with no click handling and its normal look with the shared listener
 * restored.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.musice.R;

public class CompOprationBar extends LinearLayout {

	/**
	 * Must be set before any tap, because the shared click handler calls it without a null check.
	 */
	private OnOparetionBtnClickListener mOnOparetionBtnClickListener;

	@ViewInject(R.id.CompCoverCell_shuffle_btn) private LinearLayout mShuffleBtn;
	@ViewInject(R.id.CompCoverCell_addToPlaylist_btn) private LinearLayout mAddToPlaylistBtn;
	@ViewInject(R.id.CompCoverCell_download_btn) private LinearLayout mDownloadBtn;

	public CompOprationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView();
	}

	public CompOprationBar(Context context) {
		super(context);
		this.initView();
	}

	public CompOprationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView();
	}

	private void initView() {
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.comp_opration_bar, this, true);
		// Injection must come before initListener, which attaches handlers to the injected
		// buttons.
		ViewUtils.inject(this, contentView);

		initListener();
	}

	// add onclick listener for buttons
	private void initListener() {

		mShuffleBtn.setOnClickListener(mOnClickListener);
		mAddToPlaylistBtn.setOnClickListener(mOnClickListener);
		mDownloadBtn.setOnClickListener(mOnClickListener);
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * initView attaches it.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked view is compared by reference against the injected buttons, and a view
			// that matches none of them is ignored.
			if (v == mShuffleBtn) {

				mOnOparetionBtnClickListener.OnShuffleBtnClick();

			} else if (v == mAddToPlaylistBtn) {

				mOnOparetionBtnClickListener.OnAddToPlaylistBtnClick();

			} else if (v == mDownloadBtn) {

				mOnOparetionBtnClickListener.OnDownloadBtnClick();
			}

		}
	};

	public void setOnOparetionBtnClickListener(OnOparetionBtnClickListener onOparetionBtnClickListener) {

		this.mOnOparetionBtnClickListener = onOparetionBtnClickListener;

	}

	/**
	 * Dimming removes the click listener, so download taps stop reaching the outside listener
	 * until this is called again with false. Both branches assume the download layout's first
	 * child is an ImageView and its second a TextView; otherwise the casts throw.
	 */
	public void dimmedDownloadBtn(boolean dimmed) {

		if (dimmed) {
			mDownloadBtn.setOnClickListener(null);
			((ImageView) mDownloadBtn.getChildAt(0)).setImageResource(R.mipmap.general_btn_download_blue);
			((TextView) mDownloadBtn.getChildAt(1)).setTextColor(getResources().getColor(R.color.reg_line_color));
		} else {
			mDownloadBtn.setOnClickListener(mOnClickListener);
			((ImageView) mDownloadBtn.getChildAt(0)).setImageResource(R.mipmap.general_btn_download_white);
			((TextView) mDownloadBtn.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
		}
	}
		

	public interface OnOparetionBtnClickListener {
		public void OnShuffleBtnClick();

		public void OnAddToPlaylistBtnClick();

		public void OnDownloadBtnClick();
	}

}
