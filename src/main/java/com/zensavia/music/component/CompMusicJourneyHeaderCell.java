/*
 * Shows a profile header with a picture, name, status, membership label, follow image, and
 * following and follower counts. Construction inflates the header layout into this FrameLayout and
 * injects the annotated views. The setters then fill those views, and the status setters hide
 * their text views with GONE when the input is null or empty. The follow state is kept in a field
 * and mirrored by the follow image's selected state. Taps are forwarded to one optional listener
 * without changing any state here, so the owner must call setIsFollowing itself after a follow
 * tap.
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
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

public class CompMusicJourneyHeaderCell extends FrameLayout {
	
	@ViewInject(R.id.CompMusicJourneyHeaderCell_profileImg) private ImageView mProfileImg;
	@ViewInject(R.id.CompMusicJourneyHeaderCell_profileNameTxt) private ZensaviaTextView mProfileNameTxt;
	@ViewInject(R.id.CompMusicJourneyHeaderCell_followingImg) private ImageView mFollowingImg;
	@ViewInject(R.id.CompMusicJourneyHeaderCell_profileStatusTxt) private ZensaviaTextView mProfileStatusTxt;
	@ViewInject(R.id.CompMusicJourneyHeaderCell_membershipStatusTxt) private ZensaviaTextView mMembershipStatusTxt;
	@ViewInject(R.id.CompMusicJourneyHeaderCell_followingsTxt) private ZensaviaTextView mFollowingsTxt;
	@ViewInject(R.id.CompMusicJourneyHeaderCell_followersTxt) private ZensaviaTextView mFollowersTxt;

	private CompMusicJourneyHeaderListener mCompMusicJourneyHeaderListener;
	
	/**
	 * Starts false and changes only through setIsFollowing. A tap on the follow image does not
	 * toggle it.
	 */
	private boolean isFollowing = false;
	
	public CompMusicJourneyHeaderCell(Context context) {
		super(context);
		init();
	}
	
	public CompMusicJourneyHeaderCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CompMusicJourneyHeaderCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_music_journey_header_cell, this, true);
		ViewUtils.inject(this, view);
	}
	
	public void setProfileImg(String imgUrl) {
		// The image is loaded through a ZensaviaImageLoadingListener bound to mProfileImg, not
		// through displayImage.
		ImageLoader.getInstance().loadImage(imgUrl, new ZensaviaImageLoadingListener(mProfileImg, 0,0,0,true,imgUrl));
	}
	
	public boolean isFollowing() {
		return isFollowing;	
	}
	
	/**
	 * Updates the field and the image's selected state together, so isFollowing matches what the
	 * image shows whenever the state is set through this method.
	 */
	public void setIsFollowing(boolean following) {
		isFollowing = following;
		if (isFollowing) {
			mFollowingImg.setSelected(true);
		} else {
			mFollowingImg.setSelected(false);
		}
	}
	
	/**
	 * GONE removes the view from the layout as well as from sight, so neighbouring views can move
	 * into its space.
	 */
	public void setFollowingImgHidden(boolean isHidden) {
		if (isHidden) {
			mFollowingImg.setVisibility(View.GONE);
		} else {
			mFollowingImg.setVisibility(View.VISIBLE);
		}
	}
	
	public void setProfileNameHidden(boolean isHidden) {
		if (isHidden) {
			mProfileNameTxt.setVisibility(View.GONE);
		} else {
			mProfileNameTxt.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * setMembershipStatus also sets this view's visibility, so whichever call comes last wins. For
	 * example, hiding the view and then setting a non-empty status shows it again.
	 */
	public void setMembershipStatusHidden(boolean isHidden) {
		if (isHidden) {
			mMembershipStatusTxt.setVisibility(View.GONE);
		} else {
			mMembershipStatusTxt.setVisibility(View.VISIBLE);
		}
	}
	
	public void setProfileName(String profileName) {
		mProfileNameTxt.setText(profileName);
	}
	
	public void setProfileStatus(String profileStatus) {
		if (profileStatus != null && !"".equals(profileStatus)) {
			mProfileStatusTxt.setVisibility(View.VISIBLE);
			mProfileStatusTxt.setText(profileStatus);
		} else {
			mProfileStatusTxt.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The code is matched without regard to case by upper-casing it: P, V, T and E select the
	 * paid, VIP, trial and expired strings. Any other non-empty code leaves memberStatusStr null.
	 */
	public void setMembershipStatus(String membershipStatus) {
		if (membershipStatus != null && !"".equals(membershipStatus)) {
			mMembershipStatusTxt.setVisibility(View.VISIBLE);
			String memberStatusStr = null;
			
			if (membershipStatus != null) {
				if ("P".equals(membershipStatus.toUpperCase())) {                             //   会员状态是 paid
					memberStatusStr = getContext().getString(R.string.membership_status_paid);
				}
				else if ("V".equals(membershipStatus.toUpperCase())) {                        //   会员状态是 VIP
					memberStatusStr = getContext().getString(R.string.membership_status_VIP);
				}
				else if ("T".equals(membershipStatus.toUpperCase())) {                        //   会员状态是  trial
					memberStatusStr = getContext().getString(R.string.membership_status_trial);
				}
				else if ("E".equals(membershipStatus.toUpperCase())) {                        //   会员状态是  expired
					memberStatusStr = getContext().getString(R.string.membership_status_expired);
				}
			}
			
			// The looked-up name is shown in capitals. For example, an input of "t" selects the
			// trial string, which then appears upper-cased after the membership label and ": ".
			if (memberStatusStr != null) {
				memberStatusStr = memberStatusStr.toUpperCase();
			}
			
			String str = getContext().getString(R.string.me_membership_status) + ": " + memberStatusStr;
			mMembershipStatusTxt.setText(str);
		} else {
			mMembershipStatusTxt.setVisibility(View.GONE);
		}
	}
	
	public void setFollowingsTxt(String followingsText) {
		mFollowingsTxt.setText(followingsText);
	}
	
	public void setFollowersTxt(String followersText) {
		mFollowersTxt.setText(followersText);
	}
	
	/**
	 * Null until set. Every click handler below checks it first, so taps made before then do
	 * nothing.
	 */
	public void setCompMusicJourneyHeaderListener(CompMusicJourneyHeaderListener mCompMusicJourneyHeaderListener) {
		this.mCompMusicJourneyHeaderListener = mCompMusicJourneyHeaderListener;
	}
	
	// event
	@OnClick(R.id.CompMusicJourneyHeaderCell_followingsTxt)
	private void onFollowingsClick(View view) {
		if (mCompMusicJourneyHeaderListener != null) {
			mCompMusicJourneyHeaderListener.onFollowingsClick();
		}
	}
	
	@OnClick(R.id.CompMusicJourneyHeaderCell_followersTxt)
	private void onFollowersClick(View view) {
		if (mCompMusicJourneyHeaderListener != null) {
			mCompMusicJourneyHeaderListener.onFollowersClick();
		}
	}
	
	@OnClick(R.id.CompMusicJourneyHeaderCell_followingImg)
	private void onFollowButtonClick(View view) {
		if (mCompMusicJourneyHeaderListener != null) {
			mCompMusicJourneyHeaderListener.onFollowButtonClick();
		}
	}
	
	@OnClick(R.id.CompMusicJourneyHeaderCell_membershipStatusTxt) 
	private void onMembershipStatusClick(View view) {
		if (mCompMusicJourneyHeaderListener != null) {
			mCompMusicJourneyHeaderListener.onMembershipStatusClick();
		}
	}
	
	//  listener
	public interface CompMusicJourneyHeaderListener {
		public void onFollowingsClick();
		public void onFollowersClick();
		public void onFollowButtonClick();
		public void onMembershipStatusClick();
	}
}
