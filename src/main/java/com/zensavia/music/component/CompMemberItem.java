/*
 * A member row with a thumbnail, a name and an action button whose image shows either following or
 * add-friend. Two separate click paths reach the same optional listener. A click on the row
 * reports onItemClick, and a click on the action button reports onActionBtnClick. With no listener
 * set, both clicks are ignored.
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
import com.zensavia.music.listener.ZensaviaImageLoadingListener;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.musice.R;

public class CompMemberItem extends RelativeLayout {
	@ViewInject(R.id.CompMemberCell_mThumbnailImg)
	private ImageView mThumbnailImg;
	@ViewInject(R.id.CompMemberCell_mNameTxt)
	private TextView mNameTxt;
	@ViewInject(R.id.CompMemberCell_mActionBtn)
	private ImageView mActionBtn;
	
	private CompMemberItemListener mCompMemberItemListener;
	
	public CompMemberItem(Context context) {
		super(context);
		
		init();
	}
	
	public CompMemberItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	public CompMemberItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		init();
	}
	
	private void init() {
		// With attachToRoot true, inflate returns this component itself, so the click listener set
		// below covers the whole row.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_member_cell, this, true);
		ViewUtils.inject(this, view);
		
		// This listener is set by hand because its target is the component itself, not an injected
		// child. The action button handles its own clicks, so taps on it go only to
		// onActionBtnClick.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCompMemberItemListener != null) {
					mCompMemberItemListener.onItemClick(CompMemberItem.this);
				}
			}
		});
	}
	
	public void setThumbnailImageUrl(String imgUrl) {
		// The image is fetched with loadImage and a listener that holds the target view and the
		// URL; the listener's numeric arguments are passed as they stand.
		ImageLoader.getInstance().loadImage(imgUrl, new ZensaviaImageLoadingListener(
				mThumbnailImg, 0, 0, 0, true, imgUrl));
	}
	
	public void setName(String name) {
		this.mNameTxt.setText(name);
	}
	
	public void setFollowing(boolean following) {
		// Only the image changes here; the action button stays clickable in both states.
		if (following) {
			mActionBtn.setImageResource(R.mipmap.me_friends_btn_following);
		} else {
			mActionBtn.setImageResource(R.mipmap.me_friends_btn_add_friend);
		}
	}
	
	@OnClick(value = R.id.CompMemberCell_mActionBtn)
	private void onActionBtnClick(View view) {
		if (mCompMemberItemListener != null) {
			mCompMemberItemListener.onActionBtnClick(this);
		}
	}
	
	public void setCompMemberItemListener(CompMemberItemListener compMemberItemListener) {
		this.mCompMemberItemListener = compMemberItemListener;
	}
	
	public interface CompMemberItemListener {
		public void onItemClick(CompMemberItem component);
		public void onActionBtnClick(CompMemberItem component);
	}
}
