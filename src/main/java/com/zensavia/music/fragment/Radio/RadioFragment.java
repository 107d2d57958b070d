/*
 * Shows a scrolling list of radio stations fetched from the radio API, either featured or all
 * depending on a fragment argument, and starts playback when a station's play button is tapped.
 * newInstance stores the flag, onCreateContentView reads it, injects views, sends a screen event,
 * attaches RadioAdapter and requests the list, and getRadioList's success callback replaces
 * radioList and notifies the adapter. Live-stream stations fetch stream info and queue one Song
 * built from it, while other stations fetch their song list and play it shuffled. Edit and create
 * popups call back onPageDestroy, which reloads the list.
 */
package com.zensavia.music.fragment.Radio;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.hb.views.PinnedSectionListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.Constants;
import com.zensavia.music.ZensaviaPlayerController;
import com.zensavia.music.component.CompRadioCell;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.fragment.NavigationFragment;
import com.zensavia.music.pojo.RadioPojo.Radio;
import com.zensavia.music.pojo.RadioPojo.RadioInfo;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.api.RadioListResponse;
import com.zensavia.music.pojo.api.RadioLiveStreamInfoResponse;
import com.zensavia.music.pojo.api.SpecificRadioStationResponse;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.view.ZensaviaListView;
import com.zensavia.music.view.ZensaviaPerchView;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the PageDestroyListener of the popups it opens, so closing one refetches the
 * station list.
 */
public class RadioFragment extends ActionBarFragment implements NameStationFragment.PageDestroyListener{

	public static final String KEY_FEATURED = "KEY_FEATURED";

	@ViewInject(R.id.page_radio_LV)
	private ZensaviaListView mLV;

	@ViewInject(R.id.page_radio_createownStationRL)
	private RelativeLayout mCreateOwnStationRL;

	/**
	 * Stays null until the first successful load, and getCount treats null as zero rows. Row
	 * positions below size index this list directly.
	 */
	private List<Radio> radioList;

	private RadioAdapter mRadioAdapter;
	
	private int cellHeight;
	
	/**
	 * Read from the arguments in onCreateContentView, it picks the analytics screen and the API
	 * list variant, and it is passed to the trailing spacer view.
	 */
	private boolean mFeatured;


	/**
	 * onCreateContentView reads KEY_FEATURED through getArguments(), so instances need the bundle
	 * set here.
	 */
	public static RadioFragment newInstance(boolean featured) {
		RadioFragment fragment = new RadioFragment();

		Bundle bundle = new Bundle();
		bundle.putBoolean(KEY_FEATURED, featured);
		
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.page_radio, null);
		setTitle(R.string.radio);

		// Must run before initView and initListener, because mLV and mCreateOwnStationRL are
		// filled in by the @ViewInject annotations.
		ViewUtils.inject(this, view);

		mFeatured = getArguments().getBoolean(KEY_FEATURED);
		
		if (mFeatured) {
			getZensaviaApplication().getAnalyticsTracker().sendRadioListZensaviaScreen();
		}else {
			getZensaviaApplication().getAnalyticsTracker().sendRadioListAllScreen();
		}
		
		initView();
		initListener();

		return view;
	}

	private void initView() {
		mCreateOwnStationRL.setVisibility(View.GONE);
		
		// The adapter is attached before the load starts, so the success callback in getRadioList
		// has an adapter to notify.
		if (mLV.getAdapter() == null) {
			mRadioAdapter = new RadioAdapter(getActivity());
			mLV.setAdapter(mRadioAdapter);
		}

		getRadioList();
	}
	
	private void initListener() {
		mLV.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops with the first row partly off the top, the list snaps to
				// whichever row shows more. With a 300px row at top -200, 200 > 150 selects the
				// next row, while at top -100 it keeps the first visible row.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					int height = mLV.getChildAt(0).getHeight();
	                int topHeight = mLV.getChildAt(0).getTop();
	                
	                if (topHeight != 0) {
	                	int	position = mLV.getFirstVisiblePosition();
	                	
	                	if (Math.abs(topHeight) > height/2) {
							position++;
						}else {
							position = mLV.getFirstVisiblePosition();
						}
	                	
						mLV.setSelection(position);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Each visible cell gets didScroll with (listHeight - top) / listHeight, so a cell
				// at top 250 in a 1000px list gets 0.75. The first visible row then gets effect
				// ratio 1, the second an interpolated value and the rest 0.
				float scrollY = mLV.getListViewScrollY();
		        
		        for(int i = 0; i < visibleItemCount; i++) {
		            int position = firstVisibleItem + i;
		            View cell = mLV.getChildAt(i);
		            
		            if(cell instanceof CompRadioCell) {
		            	CompRadioCell cpt = (CompRadioCell)cell;
		            	
		            	float top = cpt.getTop();
		            	float height = mLV.getMeasuredHeight();
		            	System.out.println("top = " + top + ", height = " + height);
		            	float effectRatio = (height-top)/height;
		            	
		            	cpt.didScroll(effectRatio);
		            	
		            	if(i == 0) {
		            		cpt.setEffectRatio(1.0f);
		            	} else if(i == 1) {
		            		// cp is the row's top if every row has this cell's height, and pct is
		            		// how much of the gap down to it has been scrolled. With height 300,
		            		// position 2 and scrollY 450, cp is 600, dif is 150 and pct is 0.5.
		            		float cp = cpt.getHeight() * position;
		                    float dif = cp - scrollY;
		                    float pct =  1.f - dif / cpt.getHeight();
		                    
		                    cpt.setEffectRatio(pct);
		            	} else {
		            		cpt.setEffectRatio(0.0f);
		            	}
		            }
		        }
			}
		});
		
		// Wraps CreateOwnStationFragment in a NavigationFragment, puts the popup action-bar mode
		// in its arguments, and registers this fragment so closing it reloads the list.
		mCreateOwnStationRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				CreateOwnStationFragment fragment = new CreateOwnStationFragment();
				NavigationFragment navigationFragment = new NavigationFragment();
				
				navigationFragment.setRootFragment(fragment);
				
				Bundle bundle = new Bundle();
				bundle.putString("ACTION_BAR_KEY_MODE", ActionBarFragment.Mode.Popup.getValue());
				
				fragment.setArguments(bundle);

				fragment.setPageDestroyListener(RadioFragment.this);
				
				getMainActivity().popupFragment(navigationFragment);
			}
		});

	}
	
	
	

	@Override
	public void onPageDestroy() {
		getRadioList();
	}

	private class RadioAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
		
		private Context mContext;

		public RadioAdapter(Context context) {
			mContext = context;
		}
		
		@Override
		public int getCount() {
			// One extra row is reserved for the trailing ZensaviaPerchView spacer. A null list
			// shows nothing at all, while an empty list shows only the spacer.
			return radioList == null ? 0 : radioList.size()+1;
		}

		/**
		 * getView reads radioList directly, so these return placeholder values.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position,View convertView, ViewGroup parent) {
			
			// The last position is always the spacer, and every earlier position is a station row.
			// With the default single view type, either kind can arrive as convertView, so the
			// instanceof checks decide whether it can be reused.
			if(position == getCount()-1){
				ZensaviaPerchView perchView;
				
				if (convertView != null && convertView instanceof ZensaviaPerchView) {
					perchView= (ZensaviaPerchView) convertView;
				}else {
					// The spacer takes the featured flag and miniplayer visibility only when it is
					// built, so a reused spacer keeps those values.
					perchView = new ZensaviaPerchView(mContext, mFeatured, getMainActivity().isMiniplayerVisibility()); 
				}
				return perchView;
				
			}else{
			
				CompRadioCell cpt;
				
				if (convertView != null && convertView instanceof CompRadioCell) {
					cpt = (CompRadioCell) convertView;
				}else {
					cpt = new CompRadioCell(mContext);	
				}
				
				// The tag holds the adapter position, which each listener callback reads back to
				// find the Radio in radioList.
				cpt.setTag(position);
				cpt.setCompRadioCellListener(mCompRadioCellListener);

				Radio radio = radioList.get(position);

				cpt.setName(radio.getName());
				cpt.setAvatarImage(radio.getAvatarUrl());
				// The edit button shows only when the station type equals the Private radio type
				// value.
				cpt.setEditBtnVisibility(Constants.RadioType.Private.getValue().equals(radio.getType()));
				cpt.setBackgroundImage(radio.getBackgroundImageUrl());

				//effect
				float scrollY = mLV.getListViewScrollY();
				// Uses the same ratios as onScroll, keyed by adapter position, so a freshly bound
				// cell starts with the effect that matches the current scroll.
				int pos = mLV.getFirstVisiblePosition();
				
				if(pos == position) {
					cpt.setEffectRatio(1.0f);
            	} else if(pos + 1 == position) {
            		float cp = cpt.getHeight() * position;
                    float dif = cp - scrollY;
                    float pct =  1.f - dif / cpt.getHeight();
                    
                    cpt.setEffectRatio(pct);
            	} else {
            		cpt.setEffectRatio(0.0f);
            	}
				
				return cpt;
			}
		}
		
		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return false;
		}
		
	}

	/**
	 * One listener instance is shared by all cells. Each callback resolves its station from the
	 * cell's tag.
	 */
	protected CompRadioCell.CompRadioCellListener mCompRadioCellListener = new CompRadioCell.CompRadioCellListener() {

		@Override
		public void onPlayRadioButtonClick(CompRadioCell compRadioCell) {
			int position = (Integer) compRadioCell.getTag();
			Radio radio = radioList.get(position);

			if (radio != null) {
				getZensaviaApplication().getAnalyticsTracker().sendPlayRadioStationEvent(radio.getId(), radio.getName());	
				
				// Live streams show the loading overlay and set the controller's loading flag
				// before the async lookup. onKeyDown checks that flag to cancel with the back key.
				if(radio.isLiveStream()){
					getMainActivity().showLoading();
					getMainActivity().getZensaviaApplication().getPlayerController().setIsLoading(true);
					getRadioInfo(radio);
				}else{
					getSongList(radio.getId());
				}
				
			}
		}

		@Override
		public void onEditButtonClick(CompRadioCell compRadioCell) {
			int position = (Integer) compRadioCell.getTag();
			Radio radio = radioList.get(position);


			// Opens the name-station popup in EDIT mode for this station. Its destroy callback
			// reloads the list, so renames appear.
			NameStationFragment fragment = NameStationFragment.newInstance(null,NameStationFragment.NameStationMode.EDIT,true,radio);
			fragment.setOnPageDestroyListener(RadioFragment.this);
			getMainActivity().popupFragment(fragment);
		}

		@Override
		public void onItemClick(CompRadioCell compRadioCell) {
			
			int position = (Integer) compRadioCell.getTag();
			
			// Tapping a cell selects that row, so the list scrolls it to the top.
			mLV.setSelection(position);
		}
	};
	
	
	public void getRadioInfo (final Radio radio) {
		ZensaviaAsyncTask<Void, Void, RadioLiveStreamInfoResponse> zensaviaTask = new ZensaviaAsyncTask<Void, Void, RadioLiveStreamInfoResponse>(getActivity(),false) {

			@Override
			protected RadioLiveStreamInfoResponse doInBackground(Void input) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
				return (RadioLiveStreamInfoResponse) getZensaviaApplication().getMainApiManager().getRadioApiManager().getRadioInfo(radio.getId());
			}

			@Override
			protected boolean doOnException(Exception e) {
				// Hides the activity's loading overlay on failure before falling back to the
				// default exception handling.
				getMainActivity().hidLoading();
				
				return super.doOnException(e);
			}
			
			@Override
			protected void doOnSuccess(RadioLiveStreamInfoResponse output) {
				// Only the first RadioInfo entry in the response is used.
				RadioInfo radioInfo = output.getData().get(0);

				playLiveStream (radio, radioInfo);
			}
		};
		// All three loaders register with ZensaviaAsyncTaskManager under this fragment's hashCode.
		ZensaviaAsyncTaskManager.executeAsyncTask(this.hashCode(), zensaviaTask);
	}
	
	/**
	 * Builds a one-song queue for a live station. The id and the three-language names come from
	 * radioInfo, the URL comes from the station's RTMP URL, and the song is flagged HQ-available
	 * and not free. It then turns shuffle off and plays that song.
	 */
	private void playLiveStream (final Radio radio, final RadioInfo radioInfo) {
		
		Song song = new Song();
		
		song.setSongId(radioInfo.getId());
		song.setSongUrl(radio.getRtmpUrl());
		song.setHQAvailable(true);
		song.setIsFree(false);
		song.setLiveStream(radio.isLiveStream());
		song.setSongNameEn(radioInfo.getNameEn());
		song.setSongNameTc(radioInfo.getNameTc());
		song.setSongNameSc(radioInfo.getNameSc());
		
		List<Song> playQueueList = new ArrayList<Song>();
        playQueueList.add(song);
        
        final ZensaviaPlayerController playController = getZensaviaApplication().getPlayerController();
		
        playController.setPlayQueueList(playQueueList, true);
        
        playController.setIsShuffle(false);
        playController.playSongNow(playQueueList.get(0));
	}
	
	
	private void getSongList(final String radioStationId) {
		ZensaviaAsyncTask<Void, Void, SpecificRadioStationResponse> zensaviaTask = new ZensaviaAsyncTask<Void, Void, SpecificRadioStationResponse>(getActivity()) {

			@Override
			protected SpecificRadioStationResponse doInBackground(Void input) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
				return getZensaviaApplication().getMainApiManager().getRadioApiManager().getListFromSpecificRadioStation(radioStationId);
			}

			@Override
			protected void doOnSuccess(SpecificRadioStationResponse output) {
				Log.i("", output.toString());
				List<Song> playQueueList = output.getData();
				
				getZensaviaApplication().getPlayerController();
				ZensaviaPlayerController playerController = getZensaviaApplication().getPlayerController();
				playerController.setPlayQueueList(playQueueList, true);
				// Station song lists play shuffled. The queue is replaced even when it is empty,
				// but playback starts only when it has at least one song.
				playerController.setIsShuffle(true);

				if (playQueueList.size() > 0) {
					playerController.playSongNow(playerController.getPlayQueueList().get(0));
				}
			}
		};
		ZensaviaAsyncTaskManager.executeAsyncTask(this.hashCode(), zensaviaTask);
	}


	/**
	 * Loads the radio station list and refreshes the adapter.
	 */
	private void getRadioList() {

		ZensaviaAsyncTask<Void, Void, RadioListResponse> zensaviaTask = new ZensaviaAsyncTask<Void, Void, RadioListResponse>(getActivity()) {

			@Override
			protected RadioListResponse doInBackground(Void input) throws ConnectionException, InvalidNetworkException, ResponseErrorException {

				// mFeatured selects the featured or the full station list.
				return getZensaviaApplication().getMainApiManager().getRadioApiManager().getRadioStationList(mFeatured, 1);
			}

			@Override
			protected void doOnSuccess(RadioListResponse output) {
				// A null response or null data leaves the previous list and rows unchanged.
				if (output != null && output.getData() != null ) {
					radioList = output.getData();
					mRadioAdapter.notifyDataSetChanged();
				}
			}
		};

		ZensaviaAsyncTaskManager.executeAsyncTask(this.hashCode(), zensaviaTask);
	}

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back during a pending load pauses the song, hides the controller's loading state and
		// consumes the key. Otherwise the key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ZensaviaPlayerController playController = getMainActivity().getZensaviaApplication().getPlayerController();
			
			if (playController != null) {
				
				if (playController.isLoading()) {
					playController.pauseSong();
					playController.hideLoading();
					return true;
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	

}
