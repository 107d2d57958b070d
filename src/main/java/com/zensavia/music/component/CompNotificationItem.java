/*
 * Shows one notification row: a thumbnail, the message text, a date, an unread marker, and an
 * optional attached object with its own image and caption. Construction inflates the notification
 * layout into this FrameLayout and injects the views. The setters then fill each part
 * independently of the others.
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
import com.zensavia.music.listener.ZensaviaImageLoadingListener;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CompNotificationItem extends FrameLayout {
	
	/**
	 * Public, unlike the other views, so outside code can reach the unread marker directly as well
	 * as through setUnread.
	 */
	@ViewInject(R.id.CompNotificationItem_mUnreadIndicatorImg) public ImageView mUnreadIndicatorImg;
	@ViewInject(R.id.CompNotificationItem_mThumbnailImg) private ImageView mThumbnailImg;
	@ViewInject(R.id.CompNotificationItem_mContentTxt) private ZensaviaTextView mContentTxt;
	@ViewInject(R.id.CompNotificationItem_mObjectLy) private View mObjectLy;
	@ViewInject(R.id.CompNotificationItem_mObjectImg) private ImageView mObjectImg;
	@ViewInject(R.id.CompNotificationItem_mObjectTxt) private ZensaviaTextView mObjectTxt;
	@ViewInject(R.id.CompNotificationItem_mDateTxt) private ZensaviaTextView mDateTxt;

	public CompNotificationItem(Context context) {
		super(context);
		init();
	}
	
	public CompNotificationItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CompNotificationItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	
	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_notification_item, this, true);
		ViewUtils.inject(this, view);
	}
	
	public void setContent(String contentTxt) {
		mContentTxt.setText(contentTxt);
	}
	
	public void setDate(Date date) {
		// A new formatter is created on each call and uses the default locale and time zone. It
		// prints day first, then month, then a four-digit year, and 24-hour time, so an afternoon
		// time shows as 14:xx rather than 2:xx.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		String formatText = sdf.format(date);
		mDateTxt.setText(formatText);
	}
	
	/**
	 * A read item uses INVISIBLE rather than GONE, so the marker's space in the layout is kept in
	 * both states.
	 */
	public void setUnread(boolean isUnread) {
		if (isUnread) {
			mUnreadIndicatorImg.setVisibility(View.VISIBLE);
		} else {
			mUnreadIndicatorImg.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The object block is shown only when both values are non-null, and an empty string still
	 * counts as present. If either value is null, the whole block becomes GONE and the old image
	 * and caption stay in the hidden views.
	 */
	public void setObjectInfo(String objImageUrl, String objContent) {
		
		if (objImageUrl == null || objContent == null) {
			mObjectLy.setVisibility(View.GONE);
		} else {
			ImageLoader.getInstance().displayImage(objImageUrl, mObjectImg);
			mObjectTxt.setText(objContent);
			mObjectLy.setVisibility(View.VISIBLE);
		}
		
	}
	
	public void setThumbnail(String imgUrl) {
		// Loaded the same way as the header profile image, through a ZensaviaImageLoadingListener
		// bound to the view.
		ImageLoader.getInstance().loadImage(imgUrl, new ZensaviaImageLoadingListener(mThumbnailImg, 0,0,0,true,imgUrl));
	}
	
	
	
	
	
}
