/*
 * Plays a streamed video full screen and, when a playlist is passed, steps to the next entry each
 * time a video ends. Callers build the launch intent with one of the newIntent overloads. onCreate
 * pauses the app's music, reads the extras, shows the title and subtitle, and hands the URL plus
 * the user's token to the VideoView. Playback starts from the prepared listener, which also hides
 * the loading layer. The completion listener either loads the next playlist entry or closes the
 * activity when no playlist was passed, and a custom MediaController keeps the title bar visible
 * only while the controls are shown.
 */
package com.zensavia.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.ZensaviaPlayerController;
import com.zensavia.music.component.CompLoadingLy;
import com.zensavia.music.utils.StringUtils;
import com.zensavia.musice.R;

import java.util.ArrayList;

public class VideoPlayerActivity extends Activity{
	/**
	 * Extra keys shared by newIntent and onCreate. The single-value keys describe the starting
	 * video, and the list keys describe the optional playlist.
	 */
	private static final String KEY_VIDEO_URL = "KEY_VIDEO_URL";
	private static final String KEY_TITLE = "KEY_TITLE";
	private static final String KEY_SUB_TITLE = "KEY_SUB_TITLE";
	private static final String KEY_VIDEO_URL_LIST = "KEY_VIDEO_URL_LIST";
	private static final String KEY_TITLE_LIST = "KEY_TITLE_LIST";
	private static final String KEY_SUB_TITLE_LIST = "KEY_SUB_TITLE_LIST";

	/**
	 * Describe the video now loaded; the completion listener replaces them when it advances to the
	 * next entry.
	 */
	private String mCurrentVideoUrl;
	private String mCurrentTitle;
	private String mCurrentSubTitle;

	private VideoView mVideoView;
	private MediaController mediaControls;
	private View mTitleLy;
	private TextView mVideoTitleTxt;
	private TextView mArtistNameTxt;
	private View mCloseBtn;

	private CompLoadingLy mLoadingLy;

	/**
	 * Parallel playlist lists: entry i of each describes the same video, so titleList and
	 * subTitleList need at least as many entries as the URL list. All three are null when the
	 * first newIntent overload is used.
	 */
	private ArrayList<String> mVideoUrlList;
	private ArrayList<String> mTitleList;
	private ArrayList<String> mSubTitleList;
	/**
	 * Index of the playing entry in mVideoUrlList. It stays -1 when there is no list or the
	 * starting URL isn't in it, and -1 stops auto-advance.
	 */
	private int mCurrentIndex = -1;

	public static Intent newIntent(Context context, String videoUrl, String title, String subTitle){
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra(KEY_VIDEO_URL, videoUrl);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_SUB_TITLE, subTitle);

		return intent;
	}

	/**
	 * The starting video is also passed separately and is located in videoUrlList in onCreate. For
	 * example, lists [a, b, c] with videoUrl b start at index 1, then play c, then stop on c.
	 */
	public static Intent newIntent(Context context, String videoUrl, String title, String subTitle, ArrayList<String> videoUrlList, ArrayList<String> titleList, ArrayList<String> subTitleList){
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putStringArrayListExtra(KEY_VIDEO_URL_LIST, videoUrlList);
		intent.putStringArrayListExtra(KEY_TITLE_LIST, titleList);
		intent.putStringArrayListExtra(KEY_SUB_TITLE_LIST, subTitleList);

		intent.putExtra(KEY_VIDEO_URL, videoUrl);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_SUB_TITLE, subTitle);

		return intent;
	}

	public ZensaviaApplication getZensaviaApplication(){
		return (ZensaviaApplication) getApplication();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ZensaviaPlayerController playerController = getZensaviaApplication().getPlayerController();
		// Pauses the application's music player so the song and the video don't play at once.
		if(playerController.isPlaying()){
			playerController.pauseSong();
		}

		//keep screen-on until exit play.
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.page_video_player);

		mVideoView = (VideoView) findViewById(R.id.PageVideoPlayer_mVideoView);
		mTitleLy = findViewById(R.id.PageVideoPlayer_mTitleLy);
		mVideoTitleTxt = (TextView) findViewById(R.id.PageVideoPlayer_mVideoTitleTxt);
		mArtistNameTxt = (TextView) findViewById(R.id.PageVideoPlayer_mArtistNameTxt);
		mCloseBtn = findViewById(R.id.PageVideoPlayer_mCloseBtn);

		mLoadingLy = (CompLoadingLy) findViewById(R.id.PageVideoPlayer_mLoadingLy);
		// The loading layer stays up until an onPrepared call hides it.
		mLoadingLy.showLoading();

		Intent intent = getIntent();
		String videoUrl = intent.getStringExtra(KEY_VIDEO_URL);
		String title = intent.getStringExtra(KEY_TITLE);
		String subTitle = intent.getStringExtra(KEY_SUB_TITLE);
		mVideoUrlList = intent.getStringArrayListExtra(KEY_VIDEO_URL_LIST);
		mTitleList = intent.getStringArrayListExtra(KEY_TITLE_LIST);
		mSubTitleList = intent.getStringArrayListExtra(KEY_SUB_TITLE_LIST);
		if(mVideoUrlList != null){
			// indexOf compares with String.equals and returns the first match, or -1 if the URL is
			// absent.
			mCurrentIndex = mVideoUrlList.indexOf(videoUrl);
		}

		mCurrentVideoUrl = videoUrl;
		mCurrentTitle = title;
		mCurrentSubTitle = subTitle;

		mVideoTitleTxt.setText(title);
		// The subtitle view is hidden when the subtitle is null or empty; the text is set in both
		// branches.
		if(StringUtils.isNotEmpty(subTitle)){
			mArtistNameTxt.setText(subTitle);
			mArtistNameTxt.setVisibility(View.VISIBLE);
		}else{
			mArtistNameTxt.setText(subTitle);
			mArtistNameTxt.setVisibility(View.GONE);
		}

		// Must be the custom controller so that showing and hiding the controls also toggles
		// mTitleLy.
		mediaControls = new ZensaviaMediaController(this);
		mVideoView.setMediaController(mediaControls);

		mCloseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// With no URL nothing is loaded and no listeners are attached, so the loading layer stays
		// shown until the close button is used.
		if(videoUrl != null){
			// The user's token is appended as a token query parameter, here and again for each
			// next-entry load below.
			mVideoView.setVideoURI(Uri.parse(videoUrl + "?token=" + getZensaviaApplication().getZensaviaUser().getToken()));
			mVideoView.requestFocus();

			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// Seeks to the start before playback of the newly prepared source begins.
					mVideoView.seekTo(0);
					mVideoView.start(); // automatically start when prepared ready
					mLoadingLy.hidLoading();
				}
			});

			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					if(mVideoUrlList != null){
						// The starting position is the first match of the starting URL; after that
						// it advances by one per video. On the last entry, or when the URL is not in the
						// list, nothing happens and the activity stays open.
						int index = mCurrentIndex;
						if( index >= 0 && index + 1 < mVideoUrlList.size()){
							mCurrentIndex = index + 1;
							mCurrentVideoUrl = mVideoUrlList.get(index + 1);
							mCurrentTitle = mTitleList.get(index + 1);
							mCurrentSubTitle = mSubTitleList.get(index + 1);

							mVideoTitleTxt.setText(mCurrentTitle);
							if(StringUtils.isNotEmpty(mCurrentSubTitle)){
								mArtistNameTxt.setText(mCurrentSubTitle);
								mArtistNameTxt.setVisibility(View.VISIBLE);
							}else{
								mArtistNameTxt.setText(mCurrentSubTitle);
								mArtistNameTxt.setVisibility(View.GONE);
							}

							mVideoView.setVideoURI(Uri.parse(mCurrentVideoUrl + "?token=" + getZensaviaApplication().getZensaviaUser().getToken()));
							mVideoView.requestFocus();

							// Replaces the prepared listener for the new source with one doing the
							// same seek, start and hide steps.
							mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

								@Override
								public void onPrepared(MediaPlayer mp) {
									mVideoView.seekTo(0);
									mVideoView.start(); // automatically start when prepared ready
									mLoadingLy.hidLoading();
								}
							});
						}
					}else{
						finish();
					}
				}
			});
		}

	}

	/**
	 * Non-static inner class so it can reach mTitleLy. Each show or hide of the stock controls is
	 * mirrored onto the title bar.
	 */
	private class ZensaviaMediaController extends MediaController {

		public ZensaviaMediaController(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public ZensaviaMediaController(Context context, boolean useFastForward) {
			super(context, useFastForward);
		}

		public ZensaviaMediaController(Context context) {
			super(context);
		}

		@Override
		public void show(int timeout) {
			// Calls the stock show first, then reveals the title bar for as long as the controls
			// stay up.
			super.show(timeout);
			Log.i("", "player Controller show >>>>");
			mTitleLy.setVisibility(View.VISIBLE);
		}

		@Override
		public void hide() {
			// Lets the stock controls hide first, then removes the title bar from layout along
			// with them.
			super.hide();
			Log.i("", "player Controller hide >>>>");
			mTitleLy.setVisibility(View.GONE);
		}

	}

}
